/*
 * Plays an audio file passed in the intent and shows its transcription in an editable field that
 * the top-bar button copies to the clipboard. init reads the MediaModel, prepares the player and
 * seek bar, then restoreRecord looks up a saved ToTextRecordModel by path: a file with no record
 * is sent to the flash recognizer, whose callback fills the text and saves the record; a record
 * with status 2 is shown directly, and one with status 0 or 1 and a task id is signed by
 * buildAuthorization and then checked by queryTaskStatus. Status values in use are 0 and 1 for
 * pending, 2 for done and 3 for failed. ProgressHandler polls the player every 50 ms while it
 * plays, sharing progress and seeking with the player and seek-bar listeners.
 */
package com.telrovik.trans.text.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.telrovik.trans.text.R
import com.telrovik.trans.text.core.AdConfig
import com.telrovik.trans.text.core.BaseAdActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.entity.ToTextModel
import com.telrovik.trans.text.entity.ToTextQueryBackModel
import com.telrovik.trans.text.entity.ToTextRecordModel
import com.telrovik.trans.text.f.CommonUtils
import com.rxjava.rxlife.RxLife
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams

import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizerListener

import kotlinx.android.synthetic.main.activity_to_text.*

import org.litepal.LitePal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import l.f.i.u

/**
 * 语音转文字
 */
class ToTextActivity : BaseAdActivity(), QCloudFlashRecognizerListener {

    /**
     * Set in init only when the intent extra is present; every method that reads it runs after
     * that assignment.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Playback position in milliseconds, shared by play/pause, the seek bar and ProgressHandler;
     * resuming seeks the player back to it.
     */
    private var progress = 0
    /**
     * True while the user drags the seek bar, so the handler stops moving the thumb under the
     * finger.
     */
    private var seeking = false
    private val appId = "YOUR_APP_ID"
    private val secretId = "YOUR_SECRET_ID"
    private val secretKey = "YOUR_SECRET_KEY"
    private val player = MediaPlayer()
    private val handler = ProgressHandler()
    /**
     * Assigned only in restoreRecord; recognizeResult and queryTaskStatus read and save it, so
     * they must not run before that assignment.
     */
    private lateinit var recordModel: ToTextRecordModel
    /**
     * Seconds since the epoch as text, written by buildAuthorization and sent as X-TC-Timestamp;
     * it must be the value that was signed, so buildAuthorization runs before queryTaskStatus.
     */
    private var timestamp = ""
    private var authorization = ""

    override fun init() {
        topBar.setTitle("语音转文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Copies whatever ed_to_text holds as plain text, including an empty field.
        topBar.addRightTextButton("复制", R.id.top_bar_right_text).setOnClickListener {
            //获取剪贴版，剪贴版管理器
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            //创建clipData实例到剪贴板
            val clipData = ClipData.newPlainText("Label", ed_to_text.text)
            //将数据放到系统剪切板
            cmb.setPrimaryClip(clipData)
            Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show()
        }
        // A missing extra shows a toast and finishes the screen before the player or record is
        // touched.
        val model = intent.getParcelableExtra<MediaModel>("model")
        if (model != null) {
            mediaModel = model
            setupPlayer()
            restoreRecord(mediaModel.path)
            showAdsIfDue(bannerContainer, feedContainer)
        } else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_to_text
    }

    /**
     * 云端语音识别
     */
    private fun submitRecognition() {
        // A new recognizer is built on each call, with this activity as listener, so the outcome
        // arrives in recognizeResult.
        val engine = QCloudFlashRecognizer(appId, secretId, secretKey)
        engine.setCallback(this)
        val request = QCloudFlashRecognitionParams.defaultRequestParams()
        request.setPath(mediaModel.path)
        // Passes the text after the last dot: "a.b.mp3" gives "mp3". A name with no dot gives
        // lastIndexOf -1, so +1 is 0 and the whole name is passed.
        request.setVoiceFormat(mediaModel.name.substring(mediaModel.name.lastIndexOf(".") + 1))
        engine.recognize(request)
    }

    /**
     * 云端语音识别回调
     */
    override fun recognizeResult(recognizer: QCloudFlashRecognizer?, result: String?, error: Exception?) {
        hideLoading()
        // A null or empty result marks the record failed (3); only result is read here, not error.
        if (result == null || result.isEmpty()) {
            showFailTip(topBar, "转文字失败")
            recordModel.status = 3
        } else {
            val resultModel = Gson().fromJson<ToTextModel>(
                result, object : TypeToken<ToTextModel>() {}.type
            )
            // Success needs code 0 and at least one flash_result entry; only the first entry's
            // text is kept and status becomes 2.
            if (resultModel.code == 0 && !resultModel.flash_result.isNullOrEmpty()) {
                recordModel.text = resultModel.flash_result[0].text
                recordModel.status = 2
                ed_to_text.setText(recordModel.text)
            } else {
                recordModel.status = 3
                QMUIDialog.MessageDialogBuilder(mContext).apply {
                    setMessage(resultModel.message)
                    addAction("确定", DismissListener)
                    show()
                }
            }
        }
        // Runs on every path, so failures are stored too; LitePal updates the row matching this id
        // or saves a new one if none matches.
        recordModel.saveOrUpdate("id=?", "${recordModel.id}")
    }

    /**
     * 初始化播放器
     */
    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        // prepare is synchronous, so the duration is known once it returns.
        player.prepare()
        player.setOnPreparedListener {
            tv_end_time.text = CommonUtils.formatDuration(player.duration)
            seek_bar_audio.max = player.duration
        }
        // On completion the position returns to 0, so the next press of play starts from the
        // beginning.
        player.setOnCompletionListener {
            btnPlay.setImageResource(R.mipmap.ic_play)
            progress = 0
            seek_bar_audio.progress = progress
            player.seekTo(progress)
        }
        // Pausing stores currentPosition in progress; resuming seeks there, starts, and sends one
        // message to the handler, which keeps rescheduling itself only while the player is
        // playing.
        btnPlay.setOnClickListener {
            if (player.isPlaying) {
                // 暂停播放
                progress = player.currentPosition
                btnPlay.setImageResource(R.mipmap.ic_play)
                player.pause()
            } else {
                // 恢复(继续)播放
                player.seekTo(progress)
                btnPlay.setImageResource(R.mipmap.ic_pause)
                player.start()
                handler.updateProgress()
            }
        }
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p: Int, fromUser: Boolean) {
                // Fires for drags and for handler updates alike, so the start label follows
                // playback as well as the thumb.
                tv_start_time.text = CommonUtils.formatDuration(p)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            // The drag position is applied only on release, both to the player and to progress, so
            // a later resume continues from it.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                progress = seek_bar_audio.progress
                player.seekTo(progress)
            }
        })
        ed_to_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Counts characters in the field after each edit, including setText from
                // recognition results.
                tv_text_length.text = "${ed_to_text.length()}个字"
            }
        })
    }

    /**
     * 进度Handler
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Sends message 0; handleMessage ignores the message's content, so any message triggers
         * one tick on the main looper.
         */
        fun updateProgress() {
            sendEmptyMessage(0)
        }

        private val progressTicker = Runnable {
            updateProgress()
        }

        /**
         * Reposts itself every 50 ms only while playing, so pausing, completion or a stopped
         * player ends the loop; three seconds of playback give about sixty updates.
         */
        override fun handleMessage(msg: Message) {
            //如果播放中
            if (player.isPlaying) {
                // 每50毫秒刷新一次进度
                progress = player.currentPosition
                if (!seeking) {
                    seek_bar_audio.progress = progress
                }
                this.postDelayed(progressTicker, 50)
            }
        }
    }

    /**
     * 开始识别(转文字)
     */
    private fun startRecognition() {
        submitRecognition()
    }

    /**
     * 构建授权
     */
    private fun buildAuthorization(action: String) {
        // "Distinguish" yields a JSON body carrying recordModel.url; any other action, such as
        // "Query", yields a body with only TaskId.
        val payload = if ("Distinguish" == action) {
            "{\"EngineModelType\":\"16k_zh\"," +
                    "\"ChannelNum\":1," +
                    "\"ResTextFormat\":0," +
                    "\"SourceType\":0," +
                    "\"Url\":\"${recordModel.url}\"}"
        } else {
            "{\"TaskId\":${recordModel.taskId}}"
        }
        // Canonical request lines: method, path "/", an empty query string, two lowercase headers,
        // the signed-header list, then the hex SHA-256 of the payload.
        val httpRequestInfo =
            "POST\n" +
                    "/\n" +
                    "\ncontent-type:application/json; charset=utf-8\n" +
                    "host:asr.tencentcloudapi.com\n" +
                    "\ncontent-type;host\n" +
                    CommonUtils.sha256(payload)
        Log.d("111111", "1. 拼接规范请求串\n$httpRequestInfo")
        timestamp = "${System.currentTimeMillis() / 1000}"
        // The date is formatted in UTC so it matches the credential scope for the same moment as
        // timestamp.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        val date = format.format(Date())
        // String to sign: algorithm name, timestamp, credential scope date/asr/tc3_request, and
        // the hash of the canonical request.
        val ti = "TC3-HMAC-SHA256\n" + "${timestamp}\n" +
                "$date/asr/tc3_request\n" +
                CommonUtils.sha256(httpRequestInfo)
        Log.d("111111", "2. 拼接规范请求串\n$ti")
        // The key is derived by chained HMAC-SHA256 starting from "TC3" plus secretKey, over the
        // date, "asr", "tc3_request" and finally the string to sign; the hex of the last HMAC is
        // the signature.
        val sk = "TC3$secretKey".toByteArray(Charsets.UTF_8)
        val signature = CommonUtils.toHex(
            CommonUtils.hmacSha256(
                CommonUtils.hmacSha256(
                    CommonUtils.hmacSha256(CommonUtils.hmacSha256(sk, date), "asr"),
                    "tc3_request"
                ), ti
            )
        )
        Log.d("111111", "3. 计算签名")
        // The credential scope here must match the one inside the string to sign, or the signature
        // cannot be verified.
        authorization = "TC3-HMAC-SHA256 " +
                "Credential=$secretId/$date/asr/tc3_request, " +
                "SignedHeaders=content-type;host, " +
                "Signature=$signature"
        Log.d("111111", "4. 拼接 Authorization")
    }

    /**
     * 执行查询
     */
    private fun queryTaskStatus() {
        u.s("https://asr.tencentcloudapi.com")
            .h("X-TC-Action", "DescribeTaskStatus")
            .h("X-TC-Version", "2019-06-14")
            .h("X-TC-Timestamp", timestamp)
            .h("Authorization", authorization)
            .v("TaskId", recordModel.taskId)
            .b(ToTextQueryBackModel::class.java)
            .g(RxLife.c<ToTextQueryBackModel>(this))
            .a(object : h.a.a.g.a<ToTextQueryBackModel>() {
                override fun g(result: ToTextQueryBackModel) {
                    // An error object sets status 3 and shows its code and message, whatever the
                    // task data says.
                    if (result.response.error != null) {
                        recordModel.status = 3
                        QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                            setMessage("${result.response.error.code}：\n${result.response.error.message}")
                            addAction("确定", QueryResultCallback.DismissOnErrorListener)
                            show()
                        }
                    } else {
                        // The server's task status overwrites the stored one: 0 or 1 shows a wait
                        // notice, 2 stores and shows the text, 3 shows errorMsg; other values only
                        // get saved.
                        recordModel.status = result.response.data.status
                        if (recordModel.status == 0 || recordModel.status == 1) {
                            QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                                setMessage("文件过大或时长过长，正在后台识别，将在3小时内完成识别，请稍后查询！")
                                addAction("确定", QueryResultCallback.DismissOnWaitListener)
                                show()
                            }
                        } else if (recordModel.status == 2) {
                            recordModel.text = result.response.data.result
                            ed_to_text.setText(recordModel.text)
                        } else if (recordModel.status == 3) {
                            QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                                setMessage(result.response.data.errorMsg)
                                addAction("确定", QueryResultCallback.DismissOnFailListener)
                                show()
                            }
                        }
                    }
                    recordModel.saveOrUpdate("id=?", "${recordModel.id}")
                }

                // On failure the status stays as it was and the record is still saved.
                override fun onError(error: Throwable) {
                    error.printStackTrace()
                    showFailTip(topBar, "查询识别失败")
                    recordModel.saveOrUpdate("id=?", "${recordModel.id}")
                }

                // Hides the loading indicator.
                override fun b() {
                    hideLoading()
                }
            })
    }

    /**
     * 恢复记录
     */
    private fun restoreRecord(mediaPath: String) {
        // Returns at once unless the channel is "1" or ads are blocked; in that case no record is
        // looked up and no recognition starts.
        if ("1" != AdConfig.getChannel() && !AdConfig.adsBlocked) {
            return
        }
        val model = LitePal.where("path=?", mediaPath).findFirst(ToTextRecordModel::class.java)
        if (model == null) {
            recordModel = ToTextRecordModel()
            recordModel.path = mediaModel.path
            startRecognition()
        } else {
            recordModel = model
            // Branches are tried in order: status 2 shows saved text, then a zero taskId stops; a
            // record with status 3 and a nonzero taskId matches no branch and nothing happens.
            when {
                recordModel.status == 2 -> {
                    ed_to_text.setText(recordModel.text)
                }
                recordModel.taskId == 0L -> {
                    return
                }
                recordModel.status == 0 ||
                        recordModel.status == 1 -> {
                    buildAuthorization("Query")
                    queryTaskStatus()
                }
            }
        }
    }

    /**
     * Pending ticks are removed before release so none reads the player after it is freed.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }

    /**
     * 查询结果回调
     */
    private object QueryResultCallback {
        /**
         * The three listeners only dismiss their dialog; they are used for query errors, pending
         * tasks and failed tasks respectively.
         */
        object DismissOnErrorListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        }

        object DismissOnWaitListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        }

        object DismissOnFailListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Used by the recognition failure dialog in recognizeResult; it only dismisses the dialog.
     */
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
