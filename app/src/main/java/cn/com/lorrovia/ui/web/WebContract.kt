/*
 * Pairs the web screen's view with a presenter that handles contact-picker and image-picker
 * activity results.
 */
package cn.com.lorrovia.ui.web

import android.content.Intent

import app.presenter.BasePresenter
import app.presenter.BaseView

interface WebContract {
    interface WebContractView: BaseView<WebContractPresenter>

    interface WebContractPresenter: BasePresenter<WebContractView> {
        fun handleContactResult(resultCode: Int, data: Intent?)
        fun handleImageResult(resultCode: Int, data: Intent?)
    }
}
