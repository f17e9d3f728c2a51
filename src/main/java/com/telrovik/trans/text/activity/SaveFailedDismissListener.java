/*
 * Singleton dialog action that only dismisses its dialog; SoundRecordActivity attaches it to the
 * message shown when confirm is tapped after a failed save.
 */
package com.telrovik.trans.text.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class SaveFailedDismissListener implements QMUIDialogAction.ActionListener {
    public static final SaveFailedDismissListener INSTANCE = new SaveFailedDismissListener();

    private SaveFailedDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
