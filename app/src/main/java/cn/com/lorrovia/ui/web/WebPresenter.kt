/*
 * Turns activity results forwarded by WebActivity into app-wide broadcasts that carry a string
 * payload, sending an empty string unless the result is RESULT_OK. The view reference changes only
 * through attachView and detachView.
 */
package cn.com.lorrovia.ui.web

import android.app.Activity
import android.content.Intent

import app.platform.util.ContactHelper

import cn.com.lorrovia.application.App
import cn.com.lorrovia.ui.web.WebContract.WebContractPresenter
import cn.com.lorrovia.ui.web.WebContract.WebContractView

class WebPresenter : WebContractPresenter {

    private var view: WebContractView? = null

    override fun handleContactResult(resultCode: Int, data: Intent?) {
        val contactNumber = if (resultCode == Activity.RESULT_OK) ContactHelper.readContactNumber(data) else ""
        val intent = Intent("lawson.intent.action.SEND_PICK_CONTACT_RESULT")
        intent.putExtra("pickContactResult", contactNumber)
        // Limits the contact broadcast to receivers in this app's package.
        intent.`package` = App.getInstance().packageName
        App.getInstance().sendBroadcast(intent)
    }

    override fun handleImageResult(resultCode: Int, data: Intent?) {
        // A missing URI on RESULT_OK also becomes an empty string.
        val fileUrl = if (resultCode == Activity.RESULT_OK) data?.data?.toString() ?: "" else ""
        val intent = Intent("lawson.intent.action.ACTION_SEND_PICK_IMAGE_RESULT")
        intent.putExtra("pickFileResult", fileUrl)
        App.getInstance().sendBroadcast(intent)
    }

    override fun detachView() {
        view = null
    }

    override fun attachView(view: WebContractView) {
        this.view = view
    }
}
