/*
 * Tints the status bar and switches its icons between dark and light. Capabilities are probed once
 * by reflection in init. Callers then fall back in order: a setStatusBarDarkIcon method on
 * Activity, then the statusBarColor field and light-status-bar flag, then a bit in the window
 * layout params. Reflection errors are printed, not thrown.
 */
package app.platform.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object StatusBarUtil {

    private var darkIconIntMethod: Method? = null
    private var darkIconBoolMethod: Method? = null
    private var lightStatusBarFlag: Int = 0
    private var statusBarColorField: Field? = null

    init {
        try {
            darkIconIntMethod = Activity::class.java.getMethod("setStatusBarDarkIcon", Int::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        try {
            darkIconBoolMethod = Activity::class.java.getMethod("setStatusBarDarkIcon", Boolean::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        try {
            statusBarColorField = WindowManager.LayoutParams::class.java.getField("statusBarColor")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        try {
            // This is read as a static int. If it is absent the flag stays 0, which makes
            // setDecorDarkIcon a no-op, since OR with 0 and AND with all ones change nothing.
            lightStatusBarFlag = View::class.java.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR").getInt(null)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    // Sets or clears the bit named by flagName in the hidden meizuFlags field of the layout params
    private fun setMeizuFlag(winParams: WindowManager.LayoutParams,
                        flagName: String, on: Boolean): Boolean {
        var result = false
        try {
            val classWinLp = winParams.javaClass
            val meizuFlags = classWinLp.getDeclaredField(flagName)
            meizuFlags.isAccessible = true
            // The named field holds the mask to toggle, and the flags field is then updated with
            // OR to set it or AND-NOT to clear it.
            val bit = meizuFlags.getInt(winParams)
            val realFlags = classWinLp.getDeclaredField("meizuFlags")
            realFlags.isAccessible = true
            val originalFlags = realFlags.getInt(winParams)
            // For example, with flags 0b0100 and bit 0b0001, on gives 0b0101 and returns true. Off
            // leaves 0b0100 and returns false, since nothing changed.
            val newFlags = if (on) originalFlags or bit else originalFlags and bit.inv()
            if (originalFlags != newFlags) {
                realFlags.setInt(winParams, newFlags)
                result = true
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return result
    }

    private fun setWindowStatusBarColor(window: Window, color: Int) {
        try {
            val lp = window.attributes
            // This is skipped when the field was not found, and an equal color is left alone. A
            // changed value is written back through window.attributes so the window applies it.
            if (statusBarColorField != null) {
                val originalColor = statusBarColorField!!.getInt(lp)
                if (originalColor != color) {
                    statusBarColorField!!.set(lp, color)
                    window.attributes = lp
                }
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the boolean setStatusBarDarkIcon when present. Otherwise it falls back to
     * setWindowDarkIcon only when isMeizu is true, and does nothing when it is false.
     */
    private fun setDarkIconMode(activity: Activity, dark: Boolean, isMeizu: Boolean) {
        if (darkIconBoolMethod != null) {
            try {
                darkIconBoolMethod!!.invoke(activity, dark)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        } else if (isMeizu) {
            setWindowDarkIcon(activity.window, dark)
        }
    }

    private fun setDecorDarkIcon(decorView: View, dark: Boolean) {
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility =
            if (dark)
                systemUiVisibility or lightStatusBarFlag
            else
                systemUiVisibility and lightStatusBarFlag.inv()
        if (decorView.systemUiVisibility != systemUiVisibility) {
            decorView.systemUiVisibility = systemUiVisibility
        }
    }

    /**
     * Returns true when the weighted brightness is below maxBrightness; for example, 0x202020 has
     * brightness 32, which is under 50.
     */
    fun isLightColor(color: Int, maxBrightness: Int): Boolean {
        return getBrightness(color) < maxBrightness
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        if (darkIconIntMethod != null) {
            try {
                darkIconIntMethod!!.invoke(activity, color)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        } else {
            // A brightness under 50 sets dark, which is also passed as isMeizu. Without the
            // boolean method, the fallback therefore runs only for dark colors.
            val dark = isLightColor(color, 50)
            if (statusBarColorField != null) {
                setDarkIconMode(activity, dark, dark)
                applyStatusBarColor(activity.window, color)
            } else {
                setStatusBarDarkIcon(activity, dark)
            }
        }
    }

    fun setStatusBarDarkIcon(activity: Activity, dark: Boolean) {
        setDarkIconMode(activity, dark, true)
    }

    fun applyStatusBarColor(window: Window, color: Int) {
        try {
            setWindowStatusBarColor(window, color)
            // From API 23 the light-status-bar flag is always set here, whatever the color.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                setDecorDarkIcon(window.decorView, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Dark status bar icons, for a light page. */
    fun setStatusBarDark(activity: Activity) = setWindowDarkIcon(activity.window, true)

    /** Light status bar icons, for a dark page. */
    fun setStatusBarLight(activity: Activity) = setWindowDarkIcon(activity.window, false)

    fun setWindowDarkIcon(window: Window, dark: Boolean) {
        // Below API 23 only the bit in the layout params is toggled, and its result is ignored.
        // From API 23 the decor flag is set and statusBarColor is written as 0, which is
        // transparent in ARGB.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setMeizuFlag(window.attributes, "MEIZU_FLAG_DARK_STATUS_BAR_ICON", dark)
        } else {
            setDecorDarkIcon(window.decorView, dark)
            setWindowStatusBarColor(window, 0)
        }
    }

    fun getBrightness(rgb: Int): Int {
        val red = rgb.and(0xFF0000).shr(16)
        val green = rgb.and(0x00FF00).shr(8)
        val blue = rgb.and(0x0000FF)
        // The weights 38, 75 and 15 sum to 128, so shr 7 divides by 128 and keeps the result
        // within 0..255; alpha is masked off. Pure red gives 255*38 = 9690, and 9690 shr 7 = 75.
        return (red.times(38) + green.times(75) + blue.times(15)).shr(7)
    }
}
