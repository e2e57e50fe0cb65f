/*
 * Callbacks FaqPresenter uses to show the FAQ list, a load error and progress.
 */
package it.com.cytanor.view.faq

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Faq

interface FaqView : BaseView {
    fun loadFaq(faqList: List<Faq>)
    fun showLoadFaqErrorMessage()
    fun showProgress(show: Boolean)
}
