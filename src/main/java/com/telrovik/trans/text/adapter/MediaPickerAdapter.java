/*
 * Picks several media files from a grid of thumbnails and keeps the picks in selectedItems, a list
 * separate from data that is matched to rows by file path, not by position. The click handler on a
 * cell removes a picked file, adds an unpicked one while fewer than maxCount are picked, and
 * otherwise changes nothing and calls the listener. Binding reads each check mark from
 * selectedItems. As a result, files preselected through the constructor show checked on the rows
 * with matching paths, and picks survive setData, which does not touch selectedItems.
 */
package com.telrovik.trans.text.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.entity.MediaModel;
import com.telrovik.trans.text.f.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Media cells to pick up to maxCount of; a tap toggles a cell. A tap past the limit picks nothing
 * and tells the listener.
 */
public class MediaPickerAdapter extends BaseListAdapter<MediaModel, MediaPickerAdapter.Holder> {

    public interface SelectChangeListener {
        void onSelectChanged();
    }

    private final int maxCount;
    /**
     * Picks keep their order: each is added at the end and removed from wherever it sits.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private SelectChangeListener listener;

    public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
        super(data);
        this.maxCount = maxCount;
    }

    public MediaPickerAdapter(List<MediaModel> data, int maxCount, List<MediaModel> selected) {
        this(data, maxCount);
        // Preselected files are taken as given, with no check against maxCount and none for
        // duplicate paths.
        selectedItems.addAll(selected);
    }

    public void setOnSelectChangeListener(SelectChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<MediaModel> getSelectedItems() {
        // Returns the live list, not a copy, so a caller's changes show in the check marks at the
        // next bind.
        return selectedItems;
    }

    /**
     * A linear search by path, so two models with the same path count as one pick; it calls equals
     * on the picked model's path, which therefore must not be null.
     */
    private int indexOfSelected(MediaModel model) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPath().equals(model.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaModel model = data.get(position);
        // Glide loads the thumbnail from the file path, and a later load into the same recycled
        // view replaces the earlier request.
        Glide.with(holder.thumb).load(model.getPath()).into(holder.thumb);
        holder.name.setText(model.getName());
        // Pictures have duration 0, so their label is left blank instead of showing a formatted
        // zero.
        holder.duration.setText(model.getDuration() > 0 ? CommonUtils.formatDuration((int) model.getDuration()) : "");
        holder.check.setChecked(indexOfSelected(model) >= 0);
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView duration;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            name = itemView.findViewById(R.id.tv_name);
            duration = itemView.findViewById(R.id.tv_duration);
            check = itemView.findViewById(R.id.cb_check);
            // The check box only shows state; being non-clickable, it lets taps fall through to
            // the cell's click listener, the one place where picks change.
            check.setClickable(false);
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                MediaModel model = data.get(position);
                int index = indexOfSelected(model);
                if (index >= 0) {
                    selectedItems.remove(index);
                } else if (selectedItems.size() < maxCount) {
                    selectedItems.add(model);
                } else {
                    if (listener != null) {
                        // The listener hears only about a tap past the limit; picking and
                        // unpicking change the cell without calling it.
                        listener.onSelectChanged();
                    }
                    return;
                }
                // Only the tapped cell is redrawn, since no other cell's check mark depends on
                // this pick.
                notifyItemChanged(position);
            });
        }
    }
}
