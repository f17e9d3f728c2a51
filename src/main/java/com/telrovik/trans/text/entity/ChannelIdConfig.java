package com.telrovik.trans.text.entity;

import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;

/**
 * The channel this build is published on, as the backend knows it (the channel string resource).
 */
public class ChannelIdConfig {

    public static String getValue() {
        return App.getInstance().getString(R.string.channel);
    }
}
