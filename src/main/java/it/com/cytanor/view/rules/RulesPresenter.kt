/*
 * Loads the rule list through GetAllRules, caches it and passes it to the view, so later calls
 * reuse the cache. One tracked action in actionInProgress lets onViewAttached show the progress
 * bar again if loading is still running when a new view attaches.
 */
package it.com.cytanor.view.rules

import io.reactivex.observers.DisposableSingleObserver
import it.com.cytanor.common.base.BasePresenter
import it.com.cytanor.domain.dto.Rule
import it.com.cytanor.domain.interactor.rules.GetAllRules
import timber.log.Timber

class RulesPresenter(private val getAllRules: GetAllRules): BasePresenter<RulesView>() {

    private val ACTION_LOAD_RULES=1

    private var actionInProgress: Int = 0

    private var rulesList: List<Rule> = arrayListOf()

    fun getRules() {
        // An empty result leaves the cache looking empty, so the next call queries again.
        if (rulesList.isNotEmpty()) {
            view?.loadRules(rulesList)
        } else {
            setActionState(ACTION_LOAD_RULES, true)

            getAllRules.execute(object : DisposableSingleObserver<List<Rule>>() {
                override fun onSuccess(rules: List<Rule>) {
                    rulesList = rules

                    setActionState(ACTION_LOAD_RULES, false)
                    view?.loadRules(rules)
                }

                // The cache stays empty on failure, so a later getRules retries.
                override fun onError(e: Throwable) {
                    Timber.e(e, "getRules: %s", e.message)

                    setActionState(ACTION_LOAD_RULES, false)
                    view?.showLoadRulesErrorMessage()
                }
            })
        }
    }

    override fun onViewAttached() {
        if (actionInProgress > 0) {
            setActionState(actionInProgress, true)
        }
    }

    override fun onDestroyed() {
        getAllRules.unsubscribe()
    }

    private fun setActionState(action: Int, inProgress: Boolean) {
        // 0 means idle. The state is stored before the view is called, so a view that attaches
        // later can catch up.
        actionInProgress = if (inProgress) action else 0

        when (action) {
            ACTION_LOAD_RULES -> {
                view?.showProgress(inProgress)
            }
        }
    }
}
