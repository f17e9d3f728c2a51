/*
 * Lists audio files with two independent marks. playingPosition is moved only through
 * setPlayingPosition, which the listener calls. selectedPosition is moved by the adapter itself
 * when a cell is tapped. Both marks go through moveMark, so only the cells that gained or lost a
 * mark are redrawn, and both reset to -1 when setData replaces the rows. The pick is read back as
 * a position with getSelectedPosition, and getItem turns that position into a model.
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

import com.telrovik.trans.text.R;
import com.telrovik.trans.text.entity.MediaModel;
import com.telrovik.trans.text.f.CommonUtils;

import java.util.List;

/**
 * Audio to pick one from: a tap on a cell selects it, its play button plays or pauses it.
 */
public class PickerAudioAdapter extends BaseListAdapter<MediaModel, PickerAudioAdapter.Holder> {

    public interface OnItemPlayListener {
        void playAudio(MediaModel model, int playingPosition, int position);
    }

    private OnItemPlayListener listener;
    private int playingPosition = -1;
    /**
     * One pick at a time: moving it to a new cell clears the old cell's check, because moveMark
     * redraws both cells.
     */
    private int selectedPosition = -1;

    public PickerAudioAdapter(List<MediaModel> data) {
        super(data);
    }

    public void setListener(OnItemPlayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataReplaced() {
        playingPosition = -1;
        selectedPosition = -1;
    }

    /**
     * The selected cell, or -1.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Marks the cell that plays; -1 marks none.
     */
    public void setPlayingPosition(int position) {
        playingPosition = moveMark(playingPosition, position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaModel model = data.get(position);
        holder.name.setText(model.getName());
        // The duration in milliseconds is cast to int before formatting.
        holder.duration.setText(CommonUtils.formatDuration((int) model.getDuration()));
        holder.play.setImageResource(position == playingPosition ? R.mipmap.ic_pause : R.mipmap.ic_play);
        // The check mark follows selectedPosition only, independently of the play icon, so one
        // cell can be playing while another is picked.
        holder.check.setChecked(position == selectedPosition);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView duration;
        final ImageView play;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            duration = itemView.findViewById(R.id.tv_duration);
            play = itemView.findViewById(R.id.iv_play);
            check = itemView.findViewById(R.id.cb_check);
            // Non-clickable, so taps on the box reach the cell's click listener, which moves the
            // pick.
            check.setClickable(false);
            play.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    // Passes the mark as it was before the tap; e.g. cell 1 playing and play
                    // tapped on cell 4 gives (model4, 1, 4), and tapping cell 1 again gives
                    // (model1, 1, 1).
                    listener.playAudio(data.get(position), playingPosition, position);
                }
            });
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Tapping the picked cell keeps it picked: moveMark redraws that cell and returns
                // the same position, so a tap never unpicks.
                selectedPosition = moveMark(selectedPosition, position);
            });
        }
    }
}
