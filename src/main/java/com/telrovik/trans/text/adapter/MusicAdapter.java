/*
 * Lists track names as plain strings and keeps one selected position, drawn with the pause icon
 * and the selected state. A tap on a row passes the name, the current selectedPosition and the
 * tapped position to the listener. The adapter does not move the mark itself; the listener calls
 * setSelectedPosition, which redraws the old and the new row through moveMark. setData clears the
 * mark to -1.
 */
package com.telrovik.trans.text.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.R;

import java.util.List;

/**
 * The background tracks (file names under assets/music); the selected one shows as playing.
 */
public class MusicAdapter extends BaseListAdapter<String, MusicAdapter.Holder> {

    public interface MusicAdapterListener {
        void onMusicSelected(String item, int lastSelectedPosition, int position);
    }

    private MusicAdapterListener listener;
    private int selectedPosition = -1;

    public MusicAdapter(List<String> data) {
        super(data);
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataReplaced() {
        selectedPosition = -1;
    }

    /**
     * -1 when nothing is selected, including right after setData.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects a track; -1 selects none.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = moveMark(selectedPosition, position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(data.get(position));
        // -1 matches no position, so with nothing selected every row shows play.
        holder.play.setImageResource(position == selectedPosition ? R.mipmap.ic_pause : R.mipmap.ic_play);
        holder.itemView.setSelected(position == selectedPosition);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView play;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            play = itemView.findViewById(R.id.iv_play);
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    // selectedPosition is read at tap time, before any change, so the listener
                    // gets the previous mark; tapping the selected row 2 passes (name, 2, 2).
                    listener.onMusicSelected(data.get(position), selectedPosition, position);
                }
            });
        }
    }
}
