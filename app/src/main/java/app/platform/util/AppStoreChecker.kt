/*
 * Reports whether each of four fixed app-store package names is installed, each by one AppUtils
 * lookup.
 */
package app.platform.util

import com.blankj.utilcode.util.AppUtils

object AppStoreChecker {

	fun isMeizuInstalled(): Boolean = AppUtils.isAppInstalled("com.meizu.mstore")
	
	fun isXiaomiInstalled(): Boolean = AppUtils.isAppInstalled("com.xiaomi.market")

	fun isOppoInstalled(): Boolean = AppUtils.isAppInstalled("com.oppo.market")

	fun isBbkInstalled(): Boolean = AppUtils.isAppInstalled("com.bbk.appstore")
}
