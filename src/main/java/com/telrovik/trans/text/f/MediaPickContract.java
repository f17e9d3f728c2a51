/*
 * Activity-result contract that starts PickerMediaActivity with a MediaSelectConfig and turns its
 * reply into a MediaGroup. createIntent records the config's maximum count in a field, and
 * parseResult later copies that field into the result. Both calls must therefore happen on the
 * same contract instance.
 */
package com.telrovik.trans.text.f;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.telrovik.trans.text.activity.PickerMediaActivity;
import com.telrovik.trans.text.entity.MediaModel;

import java.util.ArrayList;

/**
 * Opens PickerMediaActivity with the config under "PickerMediaOptions"; the picker answers result
 * code 1000 with the picked items under the same key.
 */
public class MediaPickContract extends ActivityResultContract<MediaSelectConfig, MediaGroup> {
    public static final int RESULT_PICKED = 1000;
    private static final String KEY = "PickerMediaOptions";
    private int index;

    @Override
    public Intent createIntent(Context context, MediaSelectConfig input) {
        index = input.getColumns();
        return new Intent(context, PickerMediaActivity.class).putExtra(KEY, input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public MediaGroup parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> items = null;
        // Any other result code, or a missing intent, leaves the list empty.
        if (resultCode == RESULT_PICKED && intent != null) {
            items = (ArrayList<MediaModel>) intent.getSerializableExtra(KEY);
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // An empty list, whether from cancelling or from picking nothing, is reported as not
        // loaded.
        return new MediaGroup(!items.isEmpty(), items, index);
    }
}
