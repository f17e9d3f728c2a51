/*
 * Dismisses its dialog; it closes the error returned when creating a recognition task.
 */
package com.telrovik.trans.text.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object RequestErrorDialogListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, which: Int) {
        dialog.dismiss()
    }
}
