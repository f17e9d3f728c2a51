package com.telrovik.trans.text.f;

import com.telrovik.trans.text.entity.MediaModel;

import java.util.ArrayList;

/**
 * The picker's answer: whether items were picked, the items, and the index of the launch that
 * asked (the max count it was launched with).
 */
public class MediaGroup {
    private final boolean loaded;
    private final ArrayList<MediaModel> resultData;
    private final int index;

    public MediaGroup(boolean loaded, ArrayList<MediaModel> resultData, int index) {
        this.loaded = loaded;
        this.resultData = resultData;
        this.index = index;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public int getIndex() {
        return index;
    }
}
