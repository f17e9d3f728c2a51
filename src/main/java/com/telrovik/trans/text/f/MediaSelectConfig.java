/*
 * Parcelable picker options built fluently: each setter returns this, so calls chain, as in new
 * MediaSelectConfig().selectModeTwo().setMaxCount(9). Defaults are mode 1 with at most one and at
 * least one item. writeToParcel and the Parcel constructor transfer the three ints in the same
 * order, which lets the config travel as an intent extra.
 */
package com.telrovik.trans.text.f;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What PickerMediaActivity offers: mode 1 pictures, 2 videos, 3 audio; at most {@code columns}
 * and at least {@code rows} items.
 */
public class MediaSelectConfig implements Parcelable {
    private int mode = 1;
    private int columns = 1;
    private int rows = 1;

    public MediaSelectConfig() {
    }

    /**
     * Reads must follow the write order of writeToParcel (mode, columns, rows); reordering either
     * side silently swaps values.
     */
    protected MediaSelectConfig(Parcel in) {
        mode = in.readInt();
        columns = in.readInt();
        rows = in.readInt();
    }

    public static final Creator<MediaSelectConfig> CREATOR = new Creator<MediaSelectConfig>() {
        @Override
        public MediaSelectConfig createFromParcel(Parcel in) {
            return new MediaSelectConfig(in);
        }

        @Override
        public MediaSelectConfig[] newArray(int size) {
            return new MediaSelectConfig[size];
        }
    };

    public MediaSelectConfig selectModeOne() {
        mode = 1;
        return this;
    }

    public MediaSelectConfig selectModeTwo() {
        mode = 2;
        return this;
    }

    public MediaSelectConfig selectModeThree() {
        mode = 3;
        return this;
    }

    /**
     * Stored in columns, which getColumns returns and MediaPickContract records as the launch
     * index.
     */
    public MediaSelectConfig setMaxCount(int maxCount) {
        columns = maxCount;
        return this;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The most items that may be picked.
     */
    public int getColumns() {
        return columns;
    }

    /**
     * The fewest items that may be picked.
     */
    public int getRows() {
        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor.
        dest.writeInt(mode);
        dest.writeInt(columns);
        dest.writeInt(rows);
    }
}
