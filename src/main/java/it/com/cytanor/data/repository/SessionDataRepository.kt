/*
 * Keeps the logged-in user's session. The full User lives in an in-memory store, while only its id
 * and uid are written to preferences, and getAuthIds builds its string from those. The object
 * registers on the EventBus when it is built, so credit changes update the in-memory user on the
 * main thread. reset clears both stores and unregisters it.
 */
package it.com.cytanor.data.repository

import android.text.TextUtils
import it.com.cytanor.data.store.local.InMemorySession
import it.com.cytanor.data.store.local.PreferencesHelper
import it.com.cytanor.domain.common.Constants
import it.com.cytanor.domain.common.eventbus.UserCreditsChanged
import it.com.cytanor.domain.dto.User
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SessionDataRepository(
    private val inMemorySession: InMemorySession,
    private val preferencesHelper: PreferencesHelper,
    private val eventBus: EventBus) {

    init {
        if (eventBus.isRegistered(this) == false) eventBus.register(this)
    }

    val user: User?
        get() = inMemorySession.currentUser

    // Returns "userId|uid", or an empty string when no user is stored
    fun getAuthIds(): String {
        val userId = preferencesHelper.getLong(Constants.PREF_KEY_USER_ID)
        val uid = preferencesHelper.getString(Constants.PREF_KEY_USER_UID)
        if (userId > 0 && !TextUtils.isEmpty(uid)) {
            // For userId 42 and uid "abc" this yields "42|abc". A zero or negative id, or an empty
            // uid, skips this return.
            return "$userId"+"|"+"$uid"
        }
        return ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsChanged) {
        // Does nothing when no user is held in memory, such as before persistUser.
        inMemorySession.currentUser?.credits = event.credits
    }

    fun persistUser(user: User) {
        inMemorySession.currentUser = user
        preferencesHelper.putLong(Constants.PREF_KEY_USER_ID, user.userId)
        // A null uid is stored as empty, which getAuthIds then treats as no user.
        preferencesHelper.putString(Constants.PREF_KEY_USER_UID, user.uid ?: "")
    }

    fun reset() {
        inMemorySession.reset()
        preferencesHelper.remove(Constants.PREF_KEY_USER_ID)
        preferencesHelper.remove(Constants.PREF_KEY_USER_UID)
        if (eventBus.isRegistered(this) == true) eventBus.unregister(this)
    }

}
