package com.telrovik.trans.text.entity;

/**
 * Answer of api/getPolicyInfo: obj.pageUrl names the page under the server's m/ folder.
 */
public class PolicyInfoModel {
    private int code;
    private Obj obj;

    public int getCode() {
        return code;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private String pageUrl;

        public String getPageUrl() {
            return pageUrl;
        }
    }
}
