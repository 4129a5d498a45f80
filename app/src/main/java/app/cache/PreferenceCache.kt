/*
 * Lazily created singleton over one private SharedPreferences file, opened from the application
 * context returned by Utils.getApp(). Strings are read with an empty default, and writes and
 * removals are applied asynchronously via apply.
 */
package app.cache

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * Preference 缓存
 *
 */
class PreferenceCache private constructor(context: Context) {

    /**
     * The constructor assigns the companion-level preferences, so getInstance must run before any
     * member uses them.
     */
    init {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }


    fun remove(key: String) = sharedPreferences.edit().remove(key).apply()
    /**
     * A missing key returns "", so an absent key and a stored empty string look the same.
     */
    fun getString(key: String): String = sharedPreferences.getString(key, "")!!
    /**
     * Under SharedPreferences rules, a null value removes the key.
     */
    fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()


    companion object{
        @Volatile
        private var instance: PreferenceCache? = null
        private lateinit var sharedPreferences: SharedPreferences
        private const val PREFS_NAME = "LawsonCache"

        // Double-checked locking. The volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        fun getInstance(): PreferenceCache {
            if (instance == null) {
                synchronized(PreferenceCache::class.java) {
                    if (instance == null) {
                        instance = PreferenceCache(Utils.getApp())
                    }
                }
            }
            return instance!!
        }
    }

}
