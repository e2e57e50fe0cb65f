/*
 * Hosts the rules screen: it inflates the layout, wires up a RulesPresenter injected through Koin,
 * and draws whatever the presenter sends through RulesView. The view is attached in onCreateView,
 * but loading starts only in onActivityCreated after the recycler is set up, so the results have
 * an adapter to land in. onDestroyView always detaches the view. The presenter is torn down and
 * its Koin context released only when the activity is not being recreated for a configuration
 * change.
 */
package it.com.cytanor.view.rules

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import it.com.cytanor.R
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.common.base.BaseFragment
import it.com.cytanor.domain.dto.Rule
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class RulesFragment: BaseFragment(), RulesView {

    private var adapter: RulesAdapter? = null

    private val presenter: RulesPresenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_rules, container, false)
        // Lets this screen follow device rotation whatever orientation an earlier screen
        // requested.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        presenter.attachView(this)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as BaseActivity).setActionBarTitle(getString(R.string.rules))

        setupView()

        presenter.getRules()
    }

    override fun onDestroyView() {
        presenter.detachView()
        activity?.let {
            // On rotation the presenter and its cached rules are kept, so the new view gets them
            // without a reload.
            if (!it.isChangingConfigurations) {
                presenter.onDestroyed()
                releaseContext("RulesFragment")
            }
        }
        super.onDestroyView()
    }

    private fun setupView() {
        adapter = RulesAdapter()

        requireView().findViewById<RecyclerView>(R.id.rulesRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rulesRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rulesRecycler).adapter = adapter
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loadingProgress).visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun loadRules(rules: List<Rule>) {
        // Null-safe because the adapter is only created in setupView.
        adapter?.setRules(rules)
    }

    override fun showLoadRulesErrorMessage() {
        Toast.makeText(activity, R.string.it_was_not_possible_to_load_the_information, Toast.LENGTH_SHORT).show()
    }
}
