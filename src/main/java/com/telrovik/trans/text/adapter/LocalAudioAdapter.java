/*
 * Shows MediaModel rows through BaseListAdapter and sends two kinds of taps to one
 * OnItemPlayListener. The play button passes the row, the current playingPosition and the tapped
 * position. The adapter never moves the play mark on a tap; the listener has both the old and the
 * new position and calls setPlayingPosition, which redraws both rows through moveMark. setData
 * resets the mark to -1 through onDataReplaced. When a layout has been set with setEmptyView and
 * data is empty, one placeholder row replaces the list.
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
import com.telrovik.trans.text.entity.MediaModel;
import com.telrovik.trans.text.f.CommonUtils;

import java.util.List;

/**
 * The device's audio files: the play button plays or pauses a row, a tap on the row picks it for
 * transcription. With no rows the empty layout stands in the list.
 */
public class LocalAudioAdapter extends BaseListAdapter<MediaModel, RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    public interface OnItemPlayListener {
        void playAudio(MediaModel model, int playingPosition, int position);

        void onAudioSelected(MediaModel model);
    }

    private OnItemPlayListener listener;
    private int playingPosition = -1;
    private int emptyLayout;

    public LocalAudioAdapter(List<MediaModel> data) {
        super(data);
    }

    public void setListener(OnItemPlayListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDataReplaced() {
        playingPosition = -1;
    }

    public void setEmptyView(int layoutRes) {
        emptyLayout = layoutRes;
        notifyDataSetChanged();
    }

    /**
     * Marks the row that plays; -1 marks none.
     */
    public void setPlayingPosition(int position) {
        playingPosition = moveMark(playingPosition, position);
    }

    @Override
    public int getItemCount() {
        // With no rows and no empty layout set (still 0), the count is 0 and nothing is drawn;
        // with a layout set it is 1, the placeholder at position 0.
        return data.isEmpty() && emptyLayout != 0 ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position counts as TYPE_EMPTY while data is empty, but that can only be the single
        // placeholder row, since otherwise the count is 0.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_EMPTY) {
            // A bare anonymous holder: the placeholder has nothing to bind, and onBindViewHolder
            // skips it because it is not a Holder.
            return new RecyclerView.ViewHolder(inflater.inflate(emptyLayout, parent, false)) {
            };
        }
        return new Holder(inflater.inflate(R.layout.item_local_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Holder)) {
            return;
        }
        Holder h = (Holder) holder;
        MediaModel model = data.get(position);
        h.name.setText(model.getName());
        // The duration is a long in milliseconds and is cast to int before formatting; the cast
        // keeps the value only below Integer.MAX_VALUE ms, about 24.8 days.
        h.duration.setText(CommonUtils.formatDuration((int) model.getDuration()));
        // Only the playing row shows pause and the selected state, and every other row shows play,
        // so the rebind that moveMark triggers also clears the row that lost the mark.
        h.play.setImageResource(position == playingPosition ? R.mipmap.ic_pause : R.mipmap.ic_play);
        h.itemView.setSelected(position == playingPosition);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView duration;
        final ImageView play;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            duration = itemView.findViewById(R.id.tv_duration);
            play = itemView.findViewById(R.id.iv_play);
            play.setOnClickListener(v -> {
                // getBindingAdapterPosition gives the holder's position at tap time, not the one
                // it was bound with; it is NO_POSITION while the row is being removed or changed,
                // and the tap is then ignored.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    // playingPosition is read before any change, so the listener gets the old
                    // mark; e.g. row 1 playing and play tapped on row 4 gives (model4, 1, 4).
                    listener.playAudio(data.get(position), playingPosition, position);
                }
            });
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onAudioSelected(data.get(position));
                }
            });
        }
    }
}
