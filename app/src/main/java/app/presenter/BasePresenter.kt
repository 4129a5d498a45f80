/*
 * Contract for presenters that attach to and detach from one BaseView.
 */
package app.presenter

interface BasePresenter<T : BaseView<*>> {

    fun attachView(view: T)

    fun detachView()
}
