// Stand-in for Play services Tasks (Task, Tasks and the listeners): a Task completes on the main
// Looper, and its listeners run there too; one added after completion runs at the next turn.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<TResult> { fun onComplete(task: Task<TResult>) }
fun interface OnSuccessListener<TResult> { fun onSuccess(result: TResult) }
fun interface OnFailureListener { fun onFailure(exception: Exception) }

class Task<TResult> internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val waiting = mutableListOf<(Task<TResult>) -> Unit>()
    private var value: TResult? = null
    var isComplete = false
        private set
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean get() = isComplete && exception == null
    @Suppress("UNCHECKED_CAST")
    val result: TResult get() {
        check(isComplete) { "Task is not yet complete" }
        // This stub wraps the cause in IllegalStateException; Play services throws
        // RuntimeExecutionException.
        exception?.let { throw IllegalStateException(it) }
        return value as TResult
    }

    internal fun finish(result: TResult?, error: Exception?) = main.post {
        value = result; exception = error; isComplete = true
        waiting.toList().also { waiting.clear() }.forEach { it(this) }
    }
    // State is only touched on the main thread, so callers on any thread may add listeners.
    private fun listen(activity: Activity?, call: (Task<TResult>) -> Unit) = apply {
        // This stub skips the listener only once its activity is destroyed; Play services removes
        // it when the activity stops.
        val guarded = { t: Task<TResult> -> if (activity?.isDestroyed != true) call(t) }
        main.post { if (isComplete) guarded(this) else waiting.add(guarded) }
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = listen(null) { listener.onComplete(it) }
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>) = listen(activity) { listener.onComplete(it) }
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>) = addOnSuccessListener(null, listener)
    fun addOnSuccessListener(activity: Activity?, listener: OnSuccessListener<TResult>) =
        listen(activity) { if (it.isSuccessful) listener.onSuccess(it.result) }
    fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(null, listener)
    fun addOnFailureListener(activity: Activity?, listener: OnFailureListener) =
        listen(activity) { t -> t.exception?.let { listener.onFailure(it) } }
}

object Tasks {
    /**
     * This stub completes the task only at the next main-Looper turn, not at once as Play services
     * does.
     */
    @JvmStatic fun <TResult> forResult(result: TResult): Task<TResult> = Task<TResult>().apply { finish(result, null) }
    @JvmStatic fun <TResult> forException(e: Exception): Task<TResult> = Task<TResult>().apply { finish(null, e) }
}
