/*
 * Memberless marker interface; its type parameter is not used within it.
 */
package app.presenter

interface BaseView<T>
