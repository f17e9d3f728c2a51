package com.telrovik.trans.text.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shared by the list adapters: the rows' data, replaced whole by setData, and the redraw of a
 * moved mark (the playing or the selected row; -1 marks none).
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> data;

    protected BaseListAdapter(List<T> data) {
        this.data = data;
    }

    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        onDataReplaced();
        notifyDataSetChanged();
    }

    /**
     * Clears the marks that pointed into the old rows.
     */
    protected void onDataReplaced() {
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Redraws the row that lost the mark and the row that got it; returns the new position.
     */
    protected int moveMark(int oldPosition, int newPosition) {
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
        return newPosition;
    }
}
