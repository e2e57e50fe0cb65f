/*
 * Signs in with a social credential, then calls register and emits the User it returns. Both
 * repository calls run in sequence inside one chain, so disposing it stops whichever is pending.
 */
package it.com.cytanor.domain.interactor.authentication

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableSingleObserver

import it.com.cytanor.domain.dto.SocialCredential
import it.com.cytanor.domain.dto.User
import it.com.cytanor.domain.interactor.BaseUseCase
import it.com.cytanor.domain.repository.AuthRepository
import it.com.cytanor.domain.repository.UserRepository

class SignInWithGoogle(subscribeOn: Scheduler, observeOn: Scheduler,
                       private val authRepository: AuthRepository,
                       private val userRepository: UserRepository
) : BaseUseCase(subscribeOn, observeOn) {

    fun execute(socialCredential: SocialCredential<Any>, subscriber: DisposableSingleObserver<User>) {
        // flatMap ignores the sign-in result; register() is subscribed only after sign-in
        // succeeds, and a sign-in error goes to onError without registering.
        disposable = (
            authRepository.signInWithGoogle(socialCredential)
                .flatMap { userRepository.register() }
                .observeOn(this.observeOn)
                .subscribeOn(this.subscribeOn)
                .subscribeWith(subscriber)
        )
    }
}
