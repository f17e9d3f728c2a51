/*
 * Custom dislike dialog that FullScreenAdManager attaches to a banner ad. The constructor flattens
 * the ad's nested filter words into one list, and the inner adapter shows each word as a centered
 * black TextView in the layout's dislike list. Tapping a row dismisses the dialog and hands that
 * word to the FilterWordCallback when one is set. setDismissListener discards its argument and
 * getLayoutParams returns null.
 */
package com.telrovik.trans.text.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.telrovik.trans.text.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Inner class so it reads the enclosing dialog's filterWords list directly.
     */
    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built for every row and the recycled view is ignored; the padding
            // is 40 raw pixels.
            FilterWord filterWord = (FilterWord) getItem(i);
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // Flattened once here; the adapter only ever reads this list, not the original tree.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Depth-first: a word with second options is replaced, recursively, by its leaves, so [A,
     * B(B1, B2), C] becomes [A, B1, B2, C]; a null list yields an empty one.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> selectedWords) {
        List<FilterWord> items = new ArrayList<>();
        if (selectedWords != null) {
            for (FilterWord filterWord : selectedWords) {
                if (filterWord.hasSecondOptions()) {
                    items.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    items.add(filterWord);
                }
            }
        }
        return items;
    }

    private FilterWordCallback filterListener;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;
    final List<FilterWord> filterWords;


    public interface DislikeDismissListener {
    }

    public interface FilterWordCallback {
        void onFilterWordSelected(FilterWord filterWord);
    }

    public void setFilterListener(FilterWordCallback filterListener) {
        this.filterListener = filterListener;
    }

    public void setDismissListener(DislikeDismissListener dislikeDismissListener) {

    }

    @Override
    public int getLayoutId() {
        // The layout must contain the lv_dislike_custom view that onCreate looks up and casts to
        // TTDislikeListView.
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView lvDislike = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        lvDislike.setAdapter(new FilterWordAdapter());
        lvDislike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the callback runs.
                dismiss();
                if (filterListener != null) {
                    FilterWord filterWord = null;
                    try {
                        // Any failure while reading the item leaves filterWord null, and the
                        // callback still runs with null.
                        filterWord = (FilterWord) adapterView.getAdapter().getItem(i);
                    } catch (Throwable e) {
                    }
                    filterListener.onFilterWordSelected(filterWord);
                }
            }
        });
    }
}
