/*
 * Records microphone audio to a WAV file and turns it into text with Tencent Cloud speech
 * recognition, keeping each recording's task in a LitePal ToTextRecordModel found by path. The
 * record button runs a permission check and the reward-ad flow, and onAdFlowComplete then calls
 * startRecording; a second tap stops the take. Once the recorder saves the file, mediaModel is
 * filled and loadRecordByPath sends small files to the flash recognizer, answered in
 * recognizeResult, and larger ones to an upload and a created task. buildAuthorization must run
 * before each task request, since it sets the timestamp and authorization those requests send.
 */
package com.telrovik.trans.text.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.telrovik.trans.text.App
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.core.AdConfig
import com.telrovik.trans.text.core.BaseAdFragment
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.entity.ToTextModel
import com.telrovik.trans.text.entity.ToTextQueryBackModel
import com.telrovik.trans.text.entity.ToTextRecordModel
import com.telrovik.trans.text.entity.ToTextRequestBackModel
import com.telrovik.trans.text.f.AudioExporter
import com.telrovik.trans.text.f.AudioScanner
import com.telrovik.trans.text.f.CommonUtils
import com.telrovik.trans.text.f.FileDeleter
import com.telrovik.trans.text.f.s.OssManager
import com.telrovik.trans.text.f.s.UploadCallback
import com.rxjava.rxlife.RxLife
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizerListener
import l.f.i.u
import lib.permission.core.PermissionHelper
import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener
import org.litepal.LitePal
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 录音转文字界面
 */
class SoundRecordFragment : BaseAdFragment(), QCloudFlashRecognizerListener {

    /**
     * 闪电版对应服务的appId\secretId\secretKey
     */
    private val appId = "YOUR_APP_ID"
    private val secretId = "YOUR_SECRET_ID"
    private val secretKey = "YOUR_SECRET_KEY"
    /**
     * Bound to the main looper so timerTask can touch views; removeCallbacks on it cancels pending
     * ticks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var permissionGranted = true
    /**
     * Stays -1 until requestPermissions finds a granted pair and sets it to 1; onAdFlowComplete
     * starts recording only after that, and nothing here resets it.
     */
    private var permissionState = -1
    /**
     * Reschedules itself on the next whole second of uptime while recording, so the display
     * changes on second boundaries: uptime 12345 ms gives a next tick at 13000. The first tick
     * after a start stores its own uptime as recordStartTime, and once recording is false the tick
     * resets it and posts nothing more.
     */
    private val timerTask: Runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            val uptimeMillis = SystemClock.uptimeMillis()
            val next = uptimeMillis + (1000 - uptimeMillis % 1000)
            if (recording) {
                handler.postAtTime(this, next)
                if (recordStartTime == 0L) {
                    recordStartTime = uptimeMillis
                }
                // Elapsed whole seconds split into hours, minutes and seconds: 3725 s shows as
                // 01:02:05.
                val session = (uptimeMillis - recordStartTime) / 1000
                val hours = session / 60 / 60
                val minutes = session / 60 % 60
                val seconds = session % 60
                requireView().findViewById<TextView>(ViewIds.tv_sound_record_duration).text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                recordStartTime = 0
            }
        }
    }

    //语音识别任务时间戳
    private var timestamp: String = ""
    //请求头 Authorization 的值
    private var authorization: String = ""

    //当前录音的识别记录
    private lateinit var recordModel: ToTextRecordModel

    //录音器
    private lateinit var idealRecorder: IdealRecorder
    /**
     * 22050 Hz mono 16-bit PCM; onFileSaveSuccess derives the duration from these same figures, so
     * a change here needs a matching change there.
     */
    private lateinit var recordConfig: IdealRecorder.RecordConfig
    /**
     * fileName and filePath are set anew by each startRecording and read by the recorder
     * callbacks, so they always name the latest take.
     */
    private var fileName: String? = null
    private lateinit var mediaModel: MediaModel
    private var filePath: String? = null

    /**
     * Changed only by onStartRecording and onStopRecording, so it follows what the recorder
     * reports rather than the start and stop calls.
     */
    private var recording = false
    private var cleared = false
    /**
     * Zero means the next timer tick takes its own uptime as the start of the take.
     */
    private var recordStartTime: Long = 0
    private var saveState = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_sound_record
    }

    override fun initData() {

    }

    /**
     * The recorder, its config and mediaModel are created before the buttons are wired, because
     * the click handlers use them.
     */
    override fun initViews() {
        super.initViews()
        requireView().findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("录音转文字")
        idealRecorder = IdealRecorder.getInstance()
        recordConfig = IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        mediaModel = MediaModel()
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestPermissions()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                copyTextToClipboard()
            }
        })
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing empties the shown text and also stops the recorder, so a clear during a
                // take ends that take too.
                cleared = true;
                requireView().findViewById<TextView>(ViewIds.ed_to_text).text = ""
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show()
                idealRecorder.stop()
            }
        })
    }

    // A take still going when the view goes is stopped, and so is its timer, whose ticks read the view.
    override fun onDestroyView() {
        handler.removeCallbacks(timerTask)
        if (recording) idealRecorder.stop()
        super.onDestroyView()
    }

    /**
     * Accepts either recording plus MANAGE_EXTERNAL_STORAGE or recording plus
     * WRITE_EXTERNAL_STORAGE; either pair sets permissionState and starts the reward-ad flow,
     * after which onAdFlowComplete starts or stops recording. Without a granted pair it only
     * offers to open the app settings screen.
     */
    private fun requestPermissions() {
        if (PermissionHelper.checkPermissions(mContext, Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) { //判断录音和读写存储权限
            permissionState = 1;
            promptRewardAd()
        } else if (PermissionHelper.checkPermissions(mContext, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { //判断录音和存储权限
            permissionState = 1;
            promptRewardAd()
        } else { //未授权
            val builder = QMUIDialog.MessageDialogBuilder(activity)
            builder.setTitle("提示：")
            builder.setMessage("录音转文字功能需要授予录音权限和存储权限,是否去授权")
            builder.addAction("取消", CancelDialogListener)
            builder.addAction(0, "授权", QMUIDialogAction.ACTION_PROP_NEGATIVE, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, which: Int) {
                    PermissionHelper.openAppSettings(this@SoundRecordFragment)
                    dialog.dismiss()
                }

            })
            builder.show()
        }
    }

    /**
     * A tap while recording goes to idealRecorder.stop() instead of starting a second recording.
     */
    private fun startRecording() {
        //无权限直接返回
        if (!permissionGranted) {
            val builder = QMUIDialog.MessageDialogBuilder(context)
            builder.setMessage("您未授予相关权限，录音无法使用！")
            builder.addAction("确定", PermissionDialogListener)
            builder.show()
            return
        }
        //已经在录音，点击停止录音
        if (recording) {
            idealRecorder.stop()
            return
        }
        //开始录音
        fileName = AudioExporter.getTimeString() + ".wav"
        filePath = App.getInstance().musicPath + "/" + "record_" + fileName
        idealRecorder.setRecordFilePath(filePath)
        idealRecorder.setRecordConfig(recordConfig)
        idealRecorder.setMaxRecordTime(Int.MAX_VALUE)
        idealRecorder.setVolumeInterval(200)
        idealRecorder.setStatusListener(createRecorderCallback())
        idealRecorder.start()

    }

    /**
     * onStartRecording and onStopRecording keep recording and the button icon in step.
     * onStartRecording also starts the duration timer, which stops by itself once onStopRecording
     * clears recording.
     */
    private fun createRecorderCallback(): StatusListener {
        val callback: StatusListener = object : StatusListener() {
            override fun onStartRecording() {
                recording = true
                // A tick still pending from the last take would run a second loop from its start time.
                handler.removeCallbacks(timerTask)
                // Zero makes the first tick use its own uptime as the start, so the display begins
                // at 00:00:00.
                recordStartTime = 0
                handler.post(timerTask)
                requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_record).setImageResource(R.mipmap.pause_icon)
            }

            override fun onFileSaveFailed(error: String) {
                // The failed file is removed from the media index and from disk, so no recognition
                // runs on it.
                saveState = 1
                AudioScanner.removeFromMediaStore(context, filePath)
                FileDeleter.delete(filePath)
                Toast.makeText(context, "录音保存失败！", Toast.LENGTH_SHORT).show()
            }

            // mediaModel takes this recording's path, name, size and duration before
            // loadRecordByPath, whose recognition reads them. A take ended by leaving the screen
            // stays on disk and is not recognised.
            override fun onFileSaveSuccess(path: String) {
                saveState = 2;
                if (view == null) return
                AudioExporter.exportAudio(context, filePath)

                mediaModel.path = filePath.toString()
                mediaModel.name = fileName.toString()
                mediaModel.size = File(filePath.toString()).length()
                // 16-bit mono samples at 22050 Hz follow the 44-byte WAV header.
                mediaModel.duration = (mediaModel.size - 44) * 1000 / (22050 * 2)
                filePath?.let {
                    loadRecordByPath(it)
                }
                Log.d("TAG", "onFileSaveSuccess: $filePath")


            }

            override fun onStopRecording() {
                recording = false
                // The view can already be gone when a stop is reported after onDestroyView, hence
                // the null-safe lookup.
                view?.findViewById<QMUIAlphaImageButton>(ViewIds.btn_record)?.setImageResource(R.mipmap.start_icon)
            }
        }
        return callback
    }

    /**
     * Does nothing unless the channel is "1" or AdConfig.adsBlocked is set. Status 2 means
     * finished with text, 3 failed, and 0 or 1 still running. A stored record with status 3
     * triggers nothing here.
     */
    private fun loadRecordByPath(songPath: String) { //初始化当前录音对象
        // Returning here leaves mediaModel filled but no record loaded, so this take gets no
        // recognition.
        if ("1" != AdConfig.getChannel() && !AdConfig.adsBlocked) {
            return
        }
        // Finds the first stored record with this path; a new record is not saved here, only when
        // a recognition or upload step reports back.
        val playRecords = LitePal.where("path=?", songPath).findFirst(ToTextRecordModel::class.java)
        if (null == playRecords) { // 当前录音还没有过识别任务，需要申请创建一个识别任务
            recordModel = ToTextRecordModel()
            recordModel.path = mediaModel.path

            prepareRecognition()
        } else {
            recordModel = playRecords

            if (recordModel.status == 2) {
                requireView().findViewById<TextView>(ViewIds.ed_to_text).text = recordModel.text
                return
            }

            //已有识别任务且未完成时查询任务状态
            if (recordModel.taskId != 0L && (recordModel.status == 0 || recordModel.status == 1)) {
                // The query is signed first because queryTaskStatus sends the timestamp and
                // authorization this call sets.
                buildAuthorization("Query")
                queryTaskStatus()
            }
        }
    }

    private fun prepareRecognition() {
        // Each outcome hides it again: directly in the too-large branch, in recognizeResult, on
        // upload failure, or in the request callbacks.
        showLoading("")

        //小文件闪电版识别
        if (mediaModel.size < (100 * 1024 * 1024) && (mediaModel.duration / 1000 / 60 / 60.toFloat() < 2)) {
            startFlashRecognition()
        }
        //大文件录音文件识别
        else if (mediaModel.size <= (512 * 1024 * 1024) && (mediaModel.duration / 1000 / 60 / 60.toFloat() <= 5)) {
            uploadMedia()
        } else {
            val builder = QMUIDialog.MessageDialogBuilder(mContext)
            builder.setMessage("请选择时长不能长于5小时且文件大小不超过512MB的音频文件")
            builder.addAction("确定", TimeLimitDialogListener)
            builder.show()
            hideLoading()
        }

    }

    private fun startFlashRecognition() {
        // The fragment is its own listener, so the outcome arrives in recognizeResult.
        val recognizer = QCloudFlashRecognizer(appId, secretId, secretKey)
        recognizer.setCallback(this@SoundRecordFragment)
        val params = QCloudFlashRecognitionParams.defaultRequestParams()
        params.setPath(
            mediaModel.path
        )
        // The voice format is the text after the first dot in the name, wav for a name like
        // take.wav.
        params.setVoiceFormat(mediaModel.name.substring(mediaModel.name.indexOf(".") + 1))
        recognizer.recognize(params)
    }


    private fun uploadMedia() {
        // The url is saved to the record before signing, because the Distinguish payload in
        // buildAuthorization includes it.
        OssManager.getInstance().uploadFile(mediaModel.path, object : UploadCallback {
            override fun onSuccess(url: String) {
                recordModel.url = url
                recordModel.saveOrUpdate("id=?", recordModel.id.toString())
                buildAuthorization("Distinguish")
                submitCreateTask()
            }

            // A failed upload leaves the record unsaved with its status unchanged.
            override fun onFailure() {
                hideLoading()
                val builder = QMUIDialog.MessageDialogBuilder(activity)
                builder.setMessage("文件上传失败了！")
                builder.addAction("确定", UploadFailedDialogListener)
                builder.show()
            }

        })
    }

    private fun submitCreateTask() {
        // These parameters match the Distinguish payload in buildAuthorization, whose hash the
        // signature covers, so changing one needs the same change in the other.
        u.s("https://asr.tencentcloudapi.com")
            .h("X-TC-Action", "CreateRecTask")
            .h("X-TC-Version", "2019-06-14")
            .h("X-TC-Timestamp", timestamp)
            .h("Authorization", authorization)
            .v("EngineModelType", "16k_zh")
            .v("ChannelNum", 1)
            .v("ResTextFormat", 0)
            .v("SourceType", 0)
            .v("Url", recordModel.url)
            .b(ToTextRequestBackModel::class.java)
            .g(RxLife.c(this))
            .a(object : h.a.a.g.a<ToTextRequestBackModel>() {
                override fun b() {
                    hideLoading()
                }

                // An error body marks the record failed; otherwise status 1 and the task id are
                // kept so a later loadRecordByPath on this path queries it. The record is saved
                // either way.
                override fun g(data: ToTextRequestBackModel) {
                    if (data.response.error != null) {
                        recordModel.status = 3
                        val builder = QMUIDialog.MessageDialogBuilder(mContext)
                        builder.setMessage(data.response.error.code + "：\n" + data.response.error.message)
                        builder.addAction("确定", RequestErrorDialogListener)
                        builder.show()
                    } else {
                        val builder = QMUIDialog.MessageDialogBuilder(mContext)
                        builder.setMessage("文件过大或时长过长，将在3小时内完成识别，请稍后查询！")
                        builder.addAction("确定", RequestSuccessDialogListener)
                        builder.show()
                        recordModel.status = 1
                        recordModel.taskId = data.response.data.taskId.toLong()
                    }
                    recordModel.saveOrUpdate("id=?", recordModel.id.toString())
                }

                // Here a failure marks the record failed, while the query's onError keeps the
                // status.
                override fun onError(error: Throwable) {
                    error.printStackTrace()
                    showFailTip(requireView().findViewById<QMUITopBarLayout>(ViewIds.top_bar), "识别失败")
                    recordModel.status = 3
                    recordModel.saveOrUpdate("id=?", recordModel.id.toString())
                }
            })
    }

    private fun queryTaskStatus() {
        // TaskId here must match the payload buildAuthorization signs for a query.
        u.s("https://asr.tencentcloudapi.com")
            .h("X-TC-Action", "DescribeTaskStatus")
            .h("X-TC-Version", "2019-06-14")
            .h("X-TC-Timestamp", timestamp)
            .h("Authorization", authorization)
            .v("TaskId", recordModel.taskId)
            .b(ToTextQueryBackModel::class.java)
            .g(RxLife.c(this))
            .a(object : h.a.a.g.a<ToTextQueryBackModel>() {
                override fun b() {
                    hideLoading()
                }

                override fun g(data: ToTextQueryBackModel) {
                    if (data.response.error != null) {
                        recordModel.status = 3
                        val builder = QMUIDialog.MessageDialogBuilder(mContext)
                        builder.setMessage(data.response.error.code + "：\n" + data.response.error.message)
                        builder.addAction("确定", QueryErrorDialogListener)
                        builder.show()
                    } else {
                        // The server's status overwrites the stored one and picks a dialog or the
                        // result text; the record is saved in every branch, error included.
                        recordModel.status = data.response.data.status
                        if (recordModel.status == 0 || recordModel.status == 1) {
                            val builder = QMUIDialog.MessageDialogBuilder(mContext)
                            builder.setMessage("文件过大或时长过长，正在后台识别，将在3小时内完成识别，请稍后查询！")
                            builder.addAction("确定", QueryProcessingDialogListener)
                            builder.show()
                        } else if (recordModel.status == 2) {
                            recordModel.text = data.response.data.result
                            requireView().findViewById<TextView>(ViewIds.ed_to_text).text = recordModel.text
                        } else if (recordModel.status == 3) {
                            val builder = QMUIDialog.MessageDialogBuilder(mContext)
                            builder.setMessage(data.response.data.errorMsg)
                            builder.addAction("确定", QueryFailedDialogListener)
                            builder.show()
                        }
                    }
                    recordModel.saveOrUpdate("id=?", recordModel.id.toString())
                }

                // A query that fails to arrive keeps the task's status, so a later visit asks again.
                override fun onError(error: Throwable) {
                    error.printStackTrace()
                    showFailTip(requireView().findViewById<QMUITopBarLayout>(ViewIds.top_bar), "查询识别失败")
                    recordModel.saveOrUpdate("id=?", recordModel.id.toString())
                }
            })
    }

    /**
     * Builds a TC3-HMAC-SHA256 Authorization value and stores it, with timestamp, for the next
     * request; it reads recordModel.url or taskId, so those must be set before it runs.
     */
    private fun buildAuthorization(actionType: String) {//Distinguish 为提交识别任务，其余为查询任务
        val payload: String = if ("Distinguish" == actionType) {
            "{\"EngineModelType\":\"16k_zh\",\"ChannelNum\":1,\"ResTextFormat\":0," +
                    "\"SourceType\":0,\"Url\":\"" + recordModel.url + "\"}"
        } else {
            "{\"TaskId\":" + recordModel.taskId + "}"
        }


        /************** 1. 拼接规范请求串 **************/
        val canonicalHeaders = "content-type:application/json; charset=utf-8\n" + "host:asr.tencentcloudapi.com\n"
        val signedHeaders = "content-type;host"
        val hashedRequestPayload: String = CommonUtils.sha256(payload)
        val canonicalRequest = """POST
/

$canonicalHeaders
$signedHeaders
$hashedRequestPayload""".trimIndent()
        Log.d("111111", "1. 拼接规范请求串\n$canonicalRequest")

        /************** 2. 拼接待签名字符串 **************/timestamp = (System.currentTimeMillis() / 1000).toString()
        // timestamp is seconds since the epoch; the date is formatted in UTC so the credential
        // scope names the same day that timestamp falls on.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = dateFormat.format(Date())
        val credentialScope = "$date/asr/tc3_request"
        val hashedCanonicalRequest: String = CommonUtils.sha256(canonicalRequest)
        val stringToSign = """TC3-HMAC-SHA256
$timestamp
$credentialScope
$hashedCanonicalRequest"""
        Log.d("111111", "2. 拼接规范请求串\n$stringToSign")

        /************** 3. 计算签名 **************/
        val secretDate: ByteArray = CommonUtils.hmacSha256(("TC3$secretKey").toByteArray(charset = kotlin.text.Charsets.UTF_8), date)
        val secretService: ByteArray = CommonUtils.hmacSha256(secretDate, "asr")
        val secretSigning: ByteArray = CommonUtils.hmacSha256(secretService, "tc3_request")
        val signatures: ByteArray = CommonUtils.hmacSha256(secretSigning, stringToSign)
        val signature: String = CommonUtils.toHex(signatures)

        /************** 4. 拼接 Authorization **************/
        authorization = ("TC3-HMAC-SHA256 "
                + "Credential=" + secretId + "/" + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + signature)

    }

    private fun copyTextToClipboard() {
        val textView = requireView().findViewById<TextView>(ViewIds.ed_to_text)
        // Only non-empty text is copied; otherwise a toast says there is nothing to copy.
        if (textView.text.isNotEmpty()) {
            val clipboard: ClipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Label", (requireView().findViewById<TextView>(ViewIds.ed_to_text)).text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show()
        } else Toast.makeText(context, "没有可以复制的内容！", Toast.LENGTH_SHORT).show()
    }

    override fun onAdFlowComplete() {
        super.onAdFlowComplete()
        // Posted to the button so startRecording runs on the main queue after the ad flow returns;
        // a permissionState of -1 means no permission check has passed, so nothing starts.
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_record).post(object : Runnable {
            override fun run() {
                if (permissionState != -1) {
                    cleared = false;
                    startRecording()
                }
            }
        })
    }

    /**
     * Parses the JSON reply; success needs code 0 and a non-empty flash_result, and only the first
     * entry's text is kept. A null or empty result, or any other reply, marks status 3. The record
     * is saved either way, which for a flash take is its first save.
     */
    override fun recognizeResult(recognizer: QCloudFlashRecognizer, result: String?, exception: Exception?) { //腾讯云模型返回识别结果
        hideLoading()
        if (result == null || result.isEmpty()) {
            showFailTip(requireView().findViewById<QMUITopBarLayout>(ViewIds.top_bar), "转文字失败")
            recordModel.status = 3
        } else {
            val gson = com.google.gson.Gson()
            val recognizeErrorInfo: ToTextModel = gson.fromJson(result, ToTextModelTypeToken().type)

            if (recognizeErrorInfo.code == 0 && recognizeErrorInfo.flash_result != null && recognizeErrorInfo.flash_result?.isNotEmpty() == true) {
                recordModel.text = recognizeErrorInfo.flash_result[0].text
                recordModel.status = 2
                requireView().findViewById<TextView>(ViewIds.ed_to_text).text = recordModel.text
            } else {
                recordModel.status = 3
                val builder = QMUIDialog.MessageDialogBuilder(activity)
                builder.setMessage(recognizeErrorInfo.message)
                builder.addAction("确定", RecognizeErrorDialogListener)
                builder.show()
            }
        }
        recordModel.saveOrUpdate("id=?", recordModel.id.toString())
    }

}
