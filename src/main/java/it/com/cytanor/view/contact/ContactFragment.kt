/*
 * Shows the static Contact us screen and titles the host's action bar with it, skipping the title
 * when the host is no BaseActivity.
 */
package it.com.cytanor.view.contact

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import it.com.cytanor.R
import it.com.cytanor.common.base.BaseActivity

class ContactFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as? BaseActivity)?.setActionBarTitle(getString(R.string.contact_us))
        // Inflated without attaching, because the fragment manager places the returned view in the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }
}
