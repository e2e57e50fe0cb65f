/*
 * Registers the presentation-layer Koin definitions as one named context per screen, each built
 * from a `Context.() -> Unit` block. A few blocks are written inline here, declaring a `bean` for
 * one presenter. The rest are assigned from existing `*Definition` values. Every `get()` inside a
 * bean resolves a constructor argument by its expected type from the Koin graph. So those
 * dependencies must be defined in a module loaded together with this one, or creating the
 * presenter fails at that point.
 */
package it.com.cytanor.di

import it.com.cytanor.view.channel.add.register.ChannelRegisterPresenter
import it.com.cytanor.view.channel.discover.ChannelDiscoverPresenter
import it.com.cytanor.view.splash.SplashPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.module.applicationContext

/**
 * Each context groups the definitions for one screen under its string name, so that name must
 * match the one used to release it. Releasing a context drops its presenter, so the screen's next
 * start gets a new one.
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
    // This context is named after a presenter rather than a screen, so code releasing it must pass
    // exactly "ConfirmationPresenter".
    context("ConfirmationPresenter", ConfirmationPresenterContext)
}

/**
 * `bean` keeps one instance for as long as the context lives, and the three `get()` calls are
 * resolved in `SplashPresenter`'s parameter order.
 */
private val SplashActivityContext: Context.() -> Unit = {
    bean { SplashPresenter(get(), get(), get()) }
}
/**
 * These vals take their type from the referenced definitions, so each of those must itself be a
 * `Context.() -> Unit` to be accepted by `context(...)`.
 */
private val LoginActivityContext = LoginPresenterDefinition
private val MainActivityContext = MainPresenterDefinition
private val MyChannelsFragmentContext = MyChannelsPresenterDefinition
private val ChannelSubsActivityContext = ChannelSubsPresenterDefinition
private val SubsChannelsActivityContext = SubsChannelsPresenterDefinition
private val ChannelEditActivityContext = ChannelEditPresenterDefinition
private val ChannelBySearchActivityContext = ChannelBySearchPresenterDefinition
private val ChannelChooseFragmentContext = ChannelChoosePresenterDefinition

private val ChannelRegisterFragmentContext: Context.() -> Unit = {
    bean { ChannelRegisterPresenter(get(), get()) }
}

private val ChannelDiscoverActivityContext: Context.() -> Unit = {
    bean {
        // Each of the six `get()` calls is resolved by its parameter's type, so parameters sharing
        // a type receive the same definition.
        ChannelDiscoverPresenter(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
private val ChannelInterestsDialogFragmentContext = ChannelInterestsPresenterDefinition
private val RulesFragmentContext = RulesPresenterDefinition
private val FaqFragmentContext = FaqPresenterDefinition
private val RulesConfirmReadingDialogFragmentContext = RulesConfirmReadingPresenterDefinition
private val ConfirmationPresenterContext = ConfirmationPresenterDefinition
