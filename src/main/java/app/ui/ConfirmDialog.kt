/*
 * Shows one custom confirmation dialog at a time, with a title, a message and two buttons. Each
 * call to show first closes any dialog still open, builds a new one from the layout, wires the
 * buttons to the caller's callbacks and keeps the new dialog so dismiss can close it later.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.ixlarel.carbon.R

class ConfirmDialog(private val context: Context) {
    private var dialog: Dialog? = null

    /**
     * Clearing the reference makes a second call do nothing. Closing a dialog this way still fires
     * that dialog's onDismiss callback.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    fun show(
        title: String,
        message: String,
        cancelText: String,
        confirmText: String,
        onCancel: Runnable,
        onConfirm: Runnable,
        onDismiss: Runnable
    ) {
        // A dialog left over from an earlier call is closed here. Its own onDismiss callback runs
        // before the new dialog is built.
        dismiss()
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.carbon_general_dialog_view)

        val titleView = dialog.findViewById<TextView>(R.id.carbon_dialog_title)
        val messageView = dialog.findViewById<TextView>(R.id.carbon_dialog_message)
        titleView.text = title
        messageView.text = message

        val cancelButton = dialog.findViewById<Button>(R.id.carbon_dialog_cancel)
        cancelButton.text = cancelText
        // Both buttons close the dialog themselves, so a button tap also fires the onDismiss
        // callback on top of onCancel or onConfirm.
        cancelButton.setOnClickListener {
            dialog.dismiss()
            onCancel.run()
        }
        val confirmButton = dialog.findViewById<Button>(R.id.carbon_dialog_confirm)
        confirmButton.text = confirmText
        confirmButton.setOnClickListener {
            dialog.dismiss()
            onConfirm.run()
        }
        dialog.setOnDismissListener {
            onDismiss.run()
        }

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        this.dialog = dialog
    }
}
