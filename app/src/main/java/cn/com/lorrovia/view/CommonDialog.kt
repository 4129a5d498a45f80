/*
 * Shows the dialog_common layout with a title, a message or text input, and up to two buttons, all
 * set through setters and enable methods before the dialog is shown. The values sit in fields
 * until onCreate inflates the layout and bindViews copies them into the views once, so changes
 * made after the dialog is first created are not displayed. Clicks and cancellation all go to one
 * Listener, which also receives the typed text when the input is showing.
 */
package cn.com.lorrovia.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.com.lorrovia.R

class CommonDialog : Dialog {
    constructor(context: Context) : this(context, 0)
    constructor(context: Context, themeResId: Int) : super(context, R.style.CommonDialogStyle)
    constructor(context: Context, cancelable: Boolean, cancelListener: OnCancelListener?) : super(
        context,
        cancelable,
        cancelListener
    )

    /**
     * Stays null until setListener is called; every call through it uses ?. so clicks and cancel
     * do nothing without one.
     */
    private var listener: Listener? = null
    private var showPositiveButton = false
    private var showNegativeButton = false
    private var positiveText = "确定"
    private var negativeText = "取消"
    private var titleText = "确定"
    private var messageText = "确定"
    private var showEditText = false
    /**
     * Runs once from onCreate, after setContentView, because findViewById needs the inflated
     * layout.
     */
    private fun bindViews() {
        findViewById<TextView>(R.id.dialog_title).text = titleText
        findViewById<TextView>(R.id.dialog_description).text = messageText
        if (showEditText) {
            // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift
            // when the input shows.
            findViewById<TextView>(R.id.dialog_description).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.et_input_barcode).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.et_input_barcode_bg).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.dialog_description).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_input_barcode).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.et_input_barcode_bg).visibility = View.INVISIBLE
        }
        if (showNegativeButton) {
            findViewById<TextView>(R.id.button_negative).text = negativeText
            findViewById<TextView>(R.id.button_negative).visibility = View.VISIBLE
            findViewById<TextView>(R.id.button_negative).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.onNegative()
                }
            })
        } else {
            // The divider between the buttons is hidden whenever either button is hidden, so a
            // single visible button has no divider beside it.
            findViewById<ImageView>(R.id.buttons_mid_divider).visibility = View.GONE
            findViewById<TextView>(R.id.button_negative).visibility = View.GONE
        }
        if (showPositiveButton) {
            findViewById<TextView>(R.id.button_positive).text = positiveText
            findViewById<TextView>(R.id.button_positive).visibility = View.VISIBLE
            findViewById<TextView>(R.id.button_positive).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // The input's visibility mirrors showEditText, so a click passes the typed
                    // text only when the input was enabled.
                    if(findViewById<EditText>(R.id.et_input_barcode).visibility == View.VISIBLE){
                        listener?.onPositive(findViewById<EditText>(R.id.et_input_barcode).text.toString())
                    }else{
                        // With no argument the default declared in Listener applies, so
                        // implementations receive an empty string here.
                        listener?.onPositive()
                    }
                }
            })
        } else {
            findViewById<ImageView>(R.id.buttons_mid_divider).visibility = View.GONE
            findViewById<TextView>(R.id.button_positive).visibility = View.GONE
        }

        // Cancelling the dialog reaches the listener through onCancel; button clicks in this class
        // do not dismiss the dialog.
        setOnCancelListener(object: DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                listener?.onCancel()
            }
        })
    }

    /**
     * All setters and enable methods only store values; they must be called before the dialog is
     * first shown.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }
    fun setMessageText(description: String) {
        messageText = description
    }
    fun setNegativeText(text: String) {
        negativeText = text
    }
    fun setPositiveText(text: String) {
        positiveText = text
    }
    fun setTitleText(title: String) {
        titleText = title
    }

    fun enableEditText() {
        showEditText = true
    }
    fun enableNegativeButton() {
        showNegativeButton = true
    }
    fun enablePositiveButton() {
        showPositiveButton = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        bindViews()
    }

    interface Listener {
        fun onPositive(textFromEditText:String? = "")
        fun onNegative()
        fun onCancel()
    }
}
