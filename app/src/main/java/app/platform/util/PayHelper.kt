/*
 * Passes an order string through the Alipay PayTask.payV2 and returns its result map; it is marked
 * to run off the main thread.
 */
package app.platform.util

import androidx.annotation.WorkerThread
import androidx.annotation.NonNull
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask

object PayHelper {

    @WorkerThread
    fun payOrder(@NonNull activity: FragmentActivity, @NonNull orderInfo: String): Map<String, String>? {
        val alipay = PayTask(activity)
        return alipay.payV2(orderInfo, false)
    }
}
