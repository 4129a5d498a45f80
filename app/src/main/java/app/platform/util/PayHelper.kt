package app.platform.util

import androidx.annotation.a1
import androidx.annotation.j0
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask

object PayHelper {

    @a1
    fun payOrder(@j0 activity: FragmentActivity, @j0 orderInfo: String): Map<String, String>? {
        // payV2 blocks until the payment flow returns, so call this off the main thread.
        val alipay = PayTask(activity)
        return alipay.payV2(orderInfo, false)
    }
}
