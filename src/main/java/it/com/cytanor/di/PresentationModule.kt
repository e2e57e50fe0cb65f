package it.com.cytanor.di

import it.com.cytanor.MyApplication
import org.koin.dsl.module.applicationContext

/**
 * Each context groups the definitions for one screen under its string name, so that name must
 * match the one used to look up or release it. The bean at the end is one shared instance for the
 * whole module.
 */
val presentationModule = applicationContext {
    context("SplashActivity", SplashActivityContext)
    context("LoginActivity", LoginActivityContext)
    context("MainActivity", MainActivityContext)
    context("MyChannelsFragment", MyChannelsFragmentContext)
    context("ChannelSubsActivity", ChannelSubsActivityContext)
    context("SubsChannelsActivity", SubsChannelsActivityContext)
    context("ChannelEditActivity", ChannelEditActivityContext)
    context("ChannelBySearchActivity", ChannelBySearchActivityContext)
    context("ChannelChooseFragment", ChannelChooseFragmentContext)
    context("ChannelRegisterFragment", ChannelRegisterFragmentContext)
    context("ChannelDiscoverActivity", ChannelDiscoverActivityContext)
    context("ChannelInterestsDialogFragment", ChannelInterestsDialogFragmentContext)
    context("RulesFragment", RulesFragmentContext)
    context("FaqFragment", FaqFragmentContext)
    context("RulesConfirmReadingDialogFragment", RulesConfirmReadingDialogFragmentContext)
    context("ConfirmationPresenter", ConfirmationPresenterContext)

    // Proveedor personalizado. Extiende la clase Application
    bean { MyApplication() }
}
