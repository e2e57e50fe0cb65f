/*
 * Loads the FAQ list once through the GetAllFaq interactor, caches it and hands it to the attached
 * FaqView, so later getFaq calls skip the request. setActionState records the running action in
 * actionInProgress and toggles the progress indicator. onViewAttached replays that state to a
 * freshly attached view. onDestroyed must be called to unsubscribe the interactor.
 */
package it.com.cytanor.view.faq

import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.domain.dto.Faq
import it.com.cytanor.domain.interactor.faq.GetAllFaq
import timber.log.Timber

class FaqPresenter(private val getAllFaq: GetAllFaq) : BasePresenter<FaqView>() {

    private var actionInProgress: Int = 0 //1=load faq

    private val ACTION_LOAD_FAQ = 1

    private var faqList: List<Faq> = emptyList()


    override fun onViewAttached() {
        if (actionInProgress > 0)
            setActionState(actionInProgress, true)
    }

    override fun onDestroyed() {
        getAllFaq.unsubscribe()
    }

    fun getFaq() {
        // Only a non-empty cached list counts as loaded, so an empty successful result triggers a
        // new request on every later call.
        if (faqList.isNotEmpty()) {
            view?.loadFaq(faqList)
        } else {
            setActionState(ACTION_LOAD_FAQ, true)
            getAllFaq.execute(object : DisposableSingleObserver<List<Faq>>() {

                override fun onSuccess(faq: List<Faq>) {
                    faqList = faq
                    setActionState(ACTION_LOAD_FAQ, false)
                    view?.loadFaq(faq)
                }

                override fun onError(e: Throwable) {
                    Timber.e(e, "getFaq: %s", e.message)
                    setActionState(ACTION_LOAD_FAQ, false)
                    view?.showLoadFaqErrorMessage()
                }
            })
        }
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        actionInProgress = if (inProgress) action else 0
        when (action) {
            ACTION_LOAD_FAQ -> view?.showProgress(inProgress)
        }
    }
}
