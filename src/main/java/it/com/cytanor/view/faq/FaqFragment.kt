/*
 * Hosts the FAQ screen. It builds a divided list and asks an injected FaqPresenter for the
 * entries. It then shows the entries, a progress bar or an error toast as the presenter calls back
 * through FaqView. The presenter is attached when the view is created and asked for data only once
 * the list exists. It is detached on every view teardown, but only destroyed, with its Koin
 * context released, when the activity is not just changing configuration.
 */
package it.com.cytanor.view.faq

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.content.ContextCompat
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
import it.com.cytanor.domain.dto.Faq
import it.com.cytanor.view.common.ListDividerItemDecoration
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.releaseContext

class FaqFragment() : BaseFragment(), FaqView {

    private val presenter: FaqPresenter by inject()
    private var adapter: FaqAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_faq, container, false)

        // Lets this screen follow the device orientation, whatever an earlier screen had
        // requested.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        presenter.attachView(this)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as BaseActivity).setActionBarTitle(getString(R.string.faq))

        // setupView runs first so the adapter exists when loadFaq arrives; adapter?. would
        // otherwise drop the list silently.
        setupView()

        presenter.getFaq()

    }

    override fun onDestroyView() {

        presenter.detachView()

        activity?.let {
            // During a rotation the presenter and its Koin context are kept so work in progress
            // survives; only a real exit ends them.
            if (!it.isChangingConfigurations) {
                presenter.onDestroyed()
                releaseContext("FaqFragment")
            }
        }
        super.onDestroyView()
    }

    private fun setupView() {
        adapter = FaqAdapter()

        val faqRecycler = requireView().findViewById<RecyclerView>(R.id.faqRecycler).apply {
            // Tells RecyclerView that changes to the adapter's contents do not change the list's
            // own size.
            this.setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(this@FaqFragment.context)
            addItemDecoration(ListDividerItemDecoration(ContextCompat.getDrawable(this@FaqFragment.context!!, R.drawable.list_divider)!!))
        }

        faqRecycler.adapter = adapter
    }

    override fun showProgress(show: Boolean) {
        val progress = requireView().findViewById<ProgressBar>(R.id.loadingProgress)
        progress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun loadFaq(faqList: List<Faq>) {
        adapter?.setFaqList(faqList)
    }

    override fun showLoadFaqErrorMessage() {
        Toast.makeText(activity, R.string.it_was_not_possible_to_load_the_information,
                Toast.LENGTH_SHORT).show()
    }
}
