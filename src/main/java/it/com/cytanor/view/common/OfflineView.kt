/*
 * Wraps an offline layout and forwards taps on its reload button to the listener; the click is
 * wired once, at construction.
 */
package it.com.cytanor.view.common

import android.view.View
import android.widget.Button
import it.com.cytanor.R
import kotlinx.android.extensions.LayoutContainer

class OfflineView(override val containerView: View, private val listener: Listener) : LayoutContainer {

    init {
        containerView.findViewById<Button>(R.id.reloadButton)
                .setOnClickListener({ listener.onReloadClick() })
    }

    interface Listener {

        fun onReloadClick()
    }
}
