/*
 * Singleton dialog action that only dismisses its dialog; SoundRecordActivity attaches it to the
 * message shown when confirm is tapped before a take has saved.
 */
package com.telrovik.trans.text.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class NotStartedDismissListener implements QMUIDialogAction.ActionListener {
    public static final NotStartedDismissListener INSTANCE = new NotStartedDismissListener();

    private NotStartedDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
