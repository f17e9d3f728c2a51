package com.telrovik.trans.text.entity;

import org.litepal.crud.LitePalSupport;

/**
 * Stored recognition of one audio file, found again by its path. Status 0 waiting, 1 running, 2 done (text
 * holds the result), 3 failed; taskId and url belong to the cloud task of a long file.
 */
public class ToTextRecordModel extends LitePalSupport {
    private long id;
    private String path;
    private String text;
    private int status;
    private long taskId;
    private String url;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
