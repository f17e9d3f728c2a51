// Stand-in for the Tencent Cloud speech SDK's flash recognizer listener: recognizeResult(recognizer, json, error).
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFlashRecognizerListener {

    void recognizeResult(QCloudFlashRecognizer recognizer, String result, Exception exception);
}
