/*
 * Gson maps the nested answer into Response, Data and Error through the @SerializedName keys. Of
 * Data it keeps only Status, Result and ErrorMsg, and of Error only Code and Message; TaskId and
 * RequestId are dropped. ToTextRequestBackModel reuses Error for its own answer.
 */
package com.telrovik.trans.text.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of DescribeTaskStatus: {"Response":{"Data":{"TaskId","Status","Result","ErrorMsg"},"Error":{"Code",
 * "Message"},"RequestId":..}}. Status 0 waiting, 1 running, 2 success, 3 failed.
 */
public class ToTextQueryBackModel {
    /**
     * Gson leaves this null when the JSON has no Response key, and the same holds for Data and
     * Error below.
     */
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("Data")
        private Data data;
        @SerializedName("Error")
        private Error error;

        public Data getData() {
            return data;
        }

        public Error getError() {
            return error;
        }
    }

    public static class Data {
        @SerializedName("Status")
        private int status;
        @SerializedName("Result")
        private String result;
        @SerializedName("ErrorMsg")
        private String errorMsg;

        public int getStatus() {
            return status;
        }

        public String getResult() {
            return result;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    public static class Error {
        @SerializedName("Code")
        private String code;
        @SerializedName("Message")
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
