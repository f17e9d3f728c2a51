/*
 * Shared dialog action listener whose click only dismisses the dialog that owns it; the action
 * index is ignored.
 */
package com.telrovik.trans.text.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DismissDialogListener : QMUIDialogAction.ActionListener {
    override fun onClick(qmuiDialog: QMUIDialog, i: Int) {
        qmuiDialog.dismiss()
    }
}
