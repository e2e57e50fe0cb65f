/*
 * Base presenter that keeps a nullable view: attachView stores it and then calls onViewAttached,
 * and detachView clears it.
 */
package it.com.cytanor.common.base

abstract class BasePresenter<T : BaseView> {

    protected var view: T? = null

    fun attachView(view: T) {
        this.view = view
        onViewAttached()
    }

    fun detachView() {
        view = null
    }

    protected abstract fun onViewAttached()

    abstract fun onDestroyed()

}
