/*
 * Runs a two-step phone-number pick. pickContact opens the system picker limited to phone entries,
 * and the result Intent it sends back is later handed to readContactNumber.
 */
package app.platform.util

import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import androidx.fragment.app.FragmentActivity
import cn.com.lorrovia.application.App

object ContactHelper {

    /**
     * 获取指定联系人手机号
     */
    fun readContactNumber(data: Intent?): String {
        var cursor: Cursor? = null
        return try {
            var number = ""
            val uri = data?.data
            if (uri != null) {
                cursor = App.getInstance().contentResolver.query(uri, null, null, null, null)
            }
            // Only the first row's NUMBER column is read. Any failure, such as an empty cursor or
            // a missing column, is caught and yields an empty string.
            if (cursor != null) {
                cursor.moveToNext()
                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            }
            number
        } catch (e: Exception) {
            ""
        } finally {
            // This runs on success and on failure alike.
            cursor?.close()
        }
    }

    fun pickContact(activity: FragmentActivity, requestCode: Int) {
        val pickContactIntent = Intent()
        pickContactIntent.action = Intent.ACTION_PICK
        pickContactIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        activity.startActivityForResult(pickContactIntent, requestCode)
    }
}
