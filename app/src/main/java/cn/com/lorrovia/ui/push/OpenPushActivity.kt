/*
 * Acts as a pass-through: on creation it starts MainActivity and immediately finishes itself, so
 * it never stays on the back stack.
 */
package cn.com.lorrovia.ui.push

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.com.lorrovia.ui.main.MainActivity

class OpenPushActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
