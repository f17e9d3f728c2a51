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
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {

    public interface MusicAdapterListener {
        void onMusicSelected(String item, int lastSelectedPosition, int position);
    }

    private final List<String> data;
    private MusicAdapterListener listener;
    private int selectedPosition = -1;

    public MusicAdapter(List<String> data) {
        this.data = data;
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return data.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects a track; -1 selects none.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(data.get(position));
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
                    listener.onMusicSelected(data.get(position), selectedPosition, position);
                }
            });
        }
    }
}
