// Stand-in for the Tencent Cloud speech SDK's flash recognition parameters: audio file path and voice format.
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {

    private String path;
    private String voiceFormat = "wav";
    private String engineType = "16k_zh";

    /** Default parameters. */
    public static QCloudFlashRecognitionParams defaultRequestParams() {
        return new QCloudFlashRecognitionParams();
    }

    /** Audio file path. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Voice format (file extension). */
    public void setVoiceFormat(String voiceFormat) {
        this.voiceFormat = voiceFormat;
    }

    public String getPath() {
        return path;
    }

    public String getVoiceFormat() {
        return voiceFormat;
    }

    public String getEngineType() {
        return engineType;
    }
}
