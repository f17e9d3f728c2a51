package com.telrovik.trans.text.activity

import com.qmuiteam.qmui.widget.dialog.g_2
import com.qmuiteam.qmui.widget.dialog.h_2

/**
 * Shared stateless listener whose button just closes its own dialog.
 */
internal object DismissDialogListener : h_2.b {
    override fun a(qmuiDialog: g_2, i: Int) {
        qmuiDialog.dismiss()
    }
}
