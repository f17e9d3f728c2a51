package com.telrovik.trans.text.entity;

import java.util.List;

/**
 * Answer of flash recognition: code 0 with the text of each channel in flash_result, else code and message.
 */
public class ToTextModel {
    private int code;
    private String message;
    private List<FlashResult> flash_result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<FlashResult> getFlash_result() {
        return flash_result;
    }

    public static class FlashResult {
        private String text;

        public String getText() {
            return text;
        }
    }
}
