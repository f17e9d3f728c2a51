package com.telrovik.trans.text.entity;

/**
 * EventBus event; SoundRecordActivity posts soundRecordTurnEvent() when a saved take is confirmed.
 */
public class MessageEvent {

    private MessageEvent() {
    }

    public static MessageEvent soundRecordTurnEvent() {
        return new MessageEvent();
    }
}
