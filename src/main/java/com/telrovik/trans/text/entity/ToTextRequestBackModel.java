/*
 * Maps the answer of task creation with Gson. Only TaskId is kept from Data, and the error part
 * reuses ToTextQueryBackModel.Error.
 */
package com.telrovik.trans.text.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of CreateRecTask: {"Response":{"Data":{"TaskId":..},"Error":{"Code","Message"},"RequestId":..}}.
 */
public class ToTextRequestBackModel {
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("Data")
        private Data data;
        @SerializedName("Error")
        private ToTextQueryBackModel.Error error;

        public Data getData() {
            return data;
        }

        public ToTextQueryBackModel.Error getError() {
            return error;
        }
    }

    public static class Data {
        /**
         * A long, so a missing TaskId reads as 0.
         */
        @SerializedName("TaskId")
        private long taskId;

        public long getTaskId() {
            return taskId;
        }
    }
}
