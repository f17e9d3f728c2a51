/*
 * Singleton dialog action that only dismisses its dialog; SoundRecordActivity attaches it to the
 * message shown when record is tapped without the needed permissions.
 */
package com.telrovik.trans.text.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class PermissionDeniedDismissListener implements QMUIDialogAction.ActionListener {
    public static final PermissionDeniedDismissListener INSTANCE = new PermissionDeniedDismissListener();

    private PermissionDeniedDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
