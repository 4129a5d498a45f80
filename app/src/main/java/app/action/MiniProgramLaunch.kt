/*
 * Opens a WeChat mini program at the path given in the request and reports LAUNCH_SUCCESS or
 * LAUNCH_FAILURE as the response value.
 */
package app.action

import androidx.fragment.app.FragmentActivity

import app.bridge.StringCallback

import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Locale

class MiniProgramLaunch(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @androidx.annotation.Nullable callback: StringCallback?
) : BaseAction(activity, callback) {
    override fun run() {

        // Any exception becomes LAUNCH_FAILURE, including the one thrown on a missing path, where
        // get returns null. Success means only that sendReq returned.
        try {
            val path = arguments.get("path").asString
            launchMiniProgram(path, WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
            reportResult("LAUNCH_SUCCESS")
        } catch (e: Exception) {
            reportResult("LAUNCH_FAILURE")
        }

    }


    private fun launchMiniProgram(path: String, miniProgramType: Int) {
        val api: IWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")

        val req = WXLaunchMiniProgram.Req().apply {
            // The target is picked by a case-insensitive check. For example, pages/IPGO/home
            // contains ipgo after lowercasing and goes to the first user name.
            userName = if (path.lowercase(Locale.getDefault()).contains("ipgo")) {
                //ipgo
                "YOUR_IPGO_MINI_PROGRAM_USERNAME"
            } else {
                "YOUR_MINI_PROGRAM_USERNAME"
            }
            this.path = path
            this.miniprogramType = miniProgramType
        }
        api.sendReq(req)
    }

    private fun reportResult(msg: String) {
        response.addProperty("value", msg)
        sendResponse(response)
    }
}
