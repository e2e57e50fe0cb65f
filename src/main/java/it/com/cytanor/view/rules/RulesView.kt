/*
 * Screen operations RulesPresenter uses for the progress bar, the loaded rules and a load failure.
 */
package it.com.cytanor.view.rules

import it.com.cytanor.common.base.BaseView
import it.com.cytanor.domain.dto.Rule

interface RulesView: BaseView {
    fun showProgress(show: Boolean)

    fun loadRules(rules: List<Rule>)

    fun showLoadRulesErrorMessage()
}
