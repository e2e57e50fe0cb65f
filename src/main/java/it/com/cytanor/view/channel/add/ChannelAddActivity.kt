/*
 * Runs a two-step flow for adding a channel: a chooser fragment, then a register fragment for the
 * picked YoutubeChannel. The fragments report back through the listener callbacks, which set
 * currentStep (and selectedChannel) and then call loadFragmentByStep to show the matching
 * fragment. Each fragment it shows is added to the back stack, and onBackPressed uses that stack
 * to step back. Finishing with RESULT_OK tells the caller that a channel was added.
 */
package it.com.cytanor.view.channel.add

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import it.com.cytanor.R
import it.com.cytanor.common.base.BaseActivity
import it.com.cytanor.domain.dto.YoutubeChannel
import it.com.cytanor.view.channel.add.choose.ChannelChooseFragment
import it.com.cytanor.view.channel.add.register.ChannelRegisterFragment

class ChannelAddActivity : BaseActivity(), ChannelChooseFragment.OnChannelSelectedListener, ChannelRegisterFragment.Listener {

    private val BACK_STACK_ROOT_TAG = "root_fragment"

    /**
     * The step values also serve as fragment tags through toString(), so step 0 is tagged "0" and
     * step 1 is tagged "1".
     */
    private val STEP_CHOOSE = 0

    private val STEP_REGISTER = 1

    private lateinit var channelChooseFragment: ChannelChooseFragment

    private lateinit var channelRegisterFragment: ChannelRegisterFragment

    private var selectedChannel: YoutubeChannel? = null

    /**
     * Starts at STEP_CHOOSE, so onCreate first shows the chooser.
     */
    private var currentStep : Int = STEP_CHOOSE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_add)
        setupToolbar()
        setActionBarTitle(getString(R.string.channel_add_title))
        loadFragmentByStep()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up button finishes the activity without setting a result.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // With one entry or none, popping would leave the container empty, so the activity
        // finishes instead.
        when (fm.backStackEntryCount > 1) {
            true -> fm.popBackStackImmediate()
            else -> supportFinishAfterTransition()
        }
    }

    override fun onChannelSelected(youtubeChannel: YoutubeChannel) {
        selectedChannel = youtubeChannel
        currentStep = STEP_REGISTER
        loadFragmentByStep()
    }

    /**
     * Returns to the chooser, and selectedChannel keeps its previous value.
     */
    override fun onSelectedChannelNotExists() {
        currentStep = STEP_CHOOSE
        loadFragmentByStep()
    }

    override fun onChannelAdded() {
        setResult(RESULT_OK)
        finish()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadFragmentByStep() {
        val fragmentManager = supportFragmentManager
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        var fragment: Fragment
        if(currentStep == STEP_REGISTER) {
            // Each fragment is created once and then reused, so switching steps keeps the same
            // instance.
            if(!this::channelRegisterFragment.isInitialized) {
                // New fragment
                channelRegisterFragment = ChannelRegisterFragment()
            }
            // currentStep becomes STEP_REGISTER only in onChannelSelected, after selectedChannel
            // is assigned, so the assertion holds on this path.
            channelRegisterFragment.setSelectedChannel(selectedChannel!!)
            fragment = channelRegisterFragment
        } else {
            if(!this::channelChooseFragment.isInitialized) {
                channelChooseFragment = ChannelChooseFragment()
            }
            fragment = channelChooseFragment
        }
        // Adds nothing when this instance is already added or the fragment manager already holds a
        // fragment with this step's tag, such as one restored after the activity is recreated.
        if(!fragment.isAdded && fragmentManager.findFragmentByTag(currentStep.toString()) == null) {
            // Each add goes onto the back stack, which raises the count that onBackPressed checks.
            // The register step's entry is named, so the pop above takes it off and leaves the
            // chooser.
            fragmentManager.beginTransaction()
                    .add(R.id.frameContainer, fragment,currentStep.toString())
                    .addToBackStack(if (currentStep == STEP_REGISTER) BACK_STACK_ROOT_TAG else null)
                    .commit()
        }
    }

}
