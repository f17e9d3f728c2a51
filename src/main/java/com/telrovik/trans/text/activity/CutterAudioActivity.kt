/*
 * Lets the user trim an audio file passed in through the intent, preview the selection and export
 * it with FFmpeg. `init` must assign `mediaModel` before `setupPlayer` runs. A layout `post` then
 * records the outer limits of the two slider images, and the touch handlers clamp against those
 * limits. Slider positions are mapped in proportion to the track duration to give `startPosition`
 * and `endPosition`. While playing, a main-looper handler polls every 50 ms and stops playback at
 * `endPosition`. Export builds an FFmpeg command from the shown start and end times, the name and
 * the format, and reports through a callback that finishes the activity on success.
 */
package com.telrovik.trans.text.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.updateLayoutParams
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.telrovik.trans.text.App
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.core.BaseAdActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.f.AudioExporter
import com.telrovik.trans.text.f.AudioScanner
import com.telrovik.trans.text.f.CommonUtils
import com.telrovik.trans.text.f.FileDeleter
import ffmpeg.CutProgressListener
import ffmpeg.FFmpegRunner

class CutterAudioActivity : BaseAdActivity() {

    //模型
    private lateinit var mediaModel: MediaModel

    //播放器
    private val mediaPlayer = MediaPlayer()
    /**
     * Shares `startPosition`, `endPosition` and `mediaPlayer` with the button and touch handlers.
     */
    private val playbackHandler = PlaybackHandler() //播放到裁剪区间末尾时暂停并回到开始位置

    /**
     * Slider x limits, captured once after layout. `leftCutterX` is the lowest x the left slider
     * may take. `rightCutterX` is the highest x the right slider may take and is also the divisor
     * when x is turned into time.
     */
    private var leftCutterX = 0f
    private var rightCutterX = 0f

    /**
     * Position restored in `onResume`, and the seek target for rewind and forward.
     */
    private var pausePosition = 0
    private var startPosition = 0 //默认是0
    private var endPosition = 0     //默认是播放长度
    /**
     * When false, export names the file by a time string instead of `tv_name`.
     */
    private var nameEdited = false  //名称是否被修改过

    /**
     * Runs on the main looper, so its ticks can read the player and the fields without locking.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        private val tickRunnable = Runnable {
            sendTick()
        }

        fun sendTick() {
            sendEmptyMessage(0)
        }

        /**
         * When playback has stopped or reached `endPosition`, this pauses, seeks back to
         * `startPosition` and does not repost, which ends the tick loop. Otherwise it checks again
         * in 50 ms.
         */
        override fun handleMessage(msg: Message) {
            if (!mediaPlayer.isPlaying || mediaPlayer.currentPosition >= endPosition) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }

                mediaPlayer.seekTo(startPosition)
                return
            }

            postDelayed(tickRunnable, 50)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cutter_audio
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addRightTextButton("导出", R.id.top_bar_right_text).setOnClickListener { exportAudio() }

        val model = intent.getParcelableExtra<MediaModel>("model")
        // Returning here, before `mediaModel` is assigned, keeps `setupPlayer` from reading an
        // uninitialized lateinit.
        if (model == null) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        } else {
            val root = findViewById<View?>(android.R.id.content) as? ViewGroup
            // The type check keeps the cast below from failing when the content root holds a
            // different view.
            if (root?.getChildAt(0) is SwipeBackLayout) {
                ((findViewById<View?>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false) //使右滑设置不可用
            }
        }

        findViewById<LinearLayout>(ViewIds.ll_geshi).setOnClickListener { showFormatDialog() }
        findViewById<LinearLayout>(ViewIds.ll_name).setOnClickListener { showNameDialog() }

        mediaModel = model

        setupPlayer()

        showAdsIfDue(findViewById(ViewIds.fl_ad1), findViewById(ViewIds.fl_ad2))
    }

    //按钮点击事件
    fun onBtnClick(v: View) {
        // Matches `v` by equality against each button. Rewind and forward fall through to the seek
        // at the end, while every other branch returns.
        when (v) {
            findViewById<QMUIAlphaImageButton>(ViewIds.qib_rewind) -> {
                pausePosition = mediaPlayer.currentPosition - 1000

                // Example: at 2500 ms with a start of 2000, 2500 − 1000 = 1500 is raised to 2000.
                if (pausePosition < startPosition) {
                    pausePosition = startPosition
                }
            }

            findViewById<QMUIAlphaImageButton>(ViewIds.qib_play) -> {  //播放
                if (mediaPlayer.isPlaying) {
                    pausePosition = mediaPlayer.currentPosition//先记录当前播放位置
                    Toast.makeText(this, "播放结束", Toast.LENGTH_SHORT).show()
                    // Removing the pending ticks before pausing stops the handler from seeking the
                    // paused player back to the start.
                    playbackHandler.removeCallbacksAndMessages(null)
                    mediaPlayer.pause()
                    return
                } else {
                    Toast.makeText(this, "播放开始", Toast.LENGTH_SHORT).show()
                    mediaPlayer.start()
                    playbackHandler.sendTick()
                    return
                }
            }

            findViewById<QMUIAlphaImageButton>(ViewIds.qib_forward) -> {
                pausePosition = mediaPlayer.currentPosition + 1000

                // Example: at 44500 with an end of 45000, 45500 is capped to 45000.
                if (pausePosition >= endPosition) {
                    pausePosition = endPosition
                }
            }

            findViewById<QMUIAlphaImageButton>(ViewIds.qib_cancel) -> {
                finish()
                return
            }

            findViewById<QMUIAlphaImageButton>(ViewIds.qib_export) -> {
                exportAudio()
                return
            }

            else -> return
        }

        mediaPlayer.seekTo(pausePosition)
    }

    /**
     * Saves the position before pausing so that `onResume` can seek back to it.
     */
    override fun onPause() {
        pausePosition = mediaPlayer.currentPosition
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        mediaPlayer.seekTo(pausePosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed before `release`, so that no tick touches a released player.
        playbackHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPlayer() {
        // `prepare` is synchronous and throws if the path cannot be opened.
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()

        mediaPlayer.setOnPreparedListener {
            findViewById<TextView>(ViewIds.tv_end_time).text = CommonUtils.formatDuration(mediaPlayer.duration)
            endPosition = mediaPlayer.duration
        }

        mediaPlayer.setOnCompletionListener {
            Toast.makeText(this, "播放结束", Toast.LENGTH_SHORT).show()
        }

        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle(mediaModel.name)

        // Posting defers this block until after layout, when the slider widths and the initial x
        // values are known.
        findViewById<ImageView>(ViewIds.iv_cutter_left).post {
            //音频图边距
            findViewById<ImageView>(ViewIds.iv_cutter_audio).updateLayoutParams<RelativeLayout.LayoutParams> {
                // Insetting the waveform by half a slider width on each side lines its edges up
                // with the slider centres.
                marginStart = findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
                marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
            }

            //中间遮罩
            findViewById<View>(ViewIds.v_cutter_audio_bg).updateLayoutParams<RelativeLayout.LayoutParams> {
                height = findViewById<ImageView>(ViewIds.iv_cutter_audio).height
                marginStart = findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
                marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
            }
            //选中区域
            findViewById<View>(ViewIds.v_cutter_audio_bg1).updateLayoutParams<RelativeLayout.LayoutParams> {
                height = findViewById<ImageView>(ViewIds.iv_cutter_audio).height
                marginStart = -findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
                marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
            }
            //左滑块位置
            leftCutterX = findViewById<ImageView>(ViewIds.iv_cutter_left).x
            //右滑块位置
            rightCutterX = findViewById<ImageView>(ViewIds.iv_cutter_right).x
        }

        //左滑块事件
        findViewById<ImageView>(ViewIds.iv_cutter_left).setOnTouchListener(object : View.OnTouchListener {
            // Touch x at `ACTION_DOWN`, in the slider's own coordinates. The slider moves with the
            // finger, so `newX - downX` on each move is the drag step.
            private var downX = 0F

            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                val newX = event.x

                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = newX - downX

                    // Keeps the left slider between `leftCutterX` and one slider width left of the
                    // right slider, so the two never overlap.
                    if (findViewById<ImageView>(ViewIds.iv_cutter_left).x + offsetX < leftCutterX) {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x = leftCutterX
                    } else if (findViewById<ImageView>(ViewIds.iv_cutter_left).x + offsetX > findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).width) {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x = findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).width
                    } else {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x += offsetX
                    }

                    //选中区域
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).x = findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).updateLayoutParams<RelativeLayout.LayoutParams> {
                        width = (findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).x).toInt()
                    }

                    //记录播放开始位置
                    if (findViewById<ImageView>(ViewIds.iv_cutter_left).x != 0F) {
                        startPosition = (findViewById<ImageView>(ViewIds.iv_cutter_left).x / rightCutterX * mediaPlayer.duration).toInt()
                    } else {
                        startPosition = 0
                    }

                    //开始时间
                    findViewById<TextView>(ViewIds.tv_start_time).text = CommonUtils.formatDuration(startPosition)

                    //跳转到开始位置
                    mediaPlayer.seekTo(startPosition)
                }

                return true
            }
        })

        //右滑块事件
        findViewById<ImageView>(ViewIds.iv_cutter_right).setOnTouchListener(object : View.OnTouchListener {
            private var upX = 0F

            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                val newX = event.x

                if (event.action == MotionEvent.ACTION_DOWN) {
                    upX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = newX - upX

                    // Mirrors the left clamp: the right slider stays at or below `rightCutterX`
                    // and at least one slider width right of the left slider.
                    if (findViewById<ImageView>(ViewIds.iv_cutter_right).x + offsetX > rightCutterX) {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x = rightCutterX
                    } else if (findViewById<ImageView>(ViewIds.iv_cutter_right).x + offsetX < findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width) {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x = findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width
                    } else {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x += offsetX
                    }

                    //选中区域
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).updateLayoutParams<RelativeLayout.LayoutParams> {
                        width = (findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).x).toInt()
                    }

                    //记录播放结束位置
                    if (findViewById<ImageView>(ViewIds.iv_cutter_right).x == rightCutterX) {
                        endPosition = mediaPlayer.duration
                    } else {
                        endPosition = mediaPlayer.duration - ((rightCutterX - findViewById<ImageView>(ViewIds.iv_cutter_right).x) / rightCutterX * mediaPlayer.duration).toInt()
                    }

                    //结束时间
                    findViewById<TextView>(ViewIds.tv_end_time).text = CommonUtils.formatDuration(endPosition)
                }

                return true
            }
        })
    }

    /**
     * `pathRef` carries the output path built in `exportAudio`. Both outcomes are posted with
     * `runOnUiThread` because they touch the loading view, toasts and the activity.
     */
    private inner class ExportCallback(private val pathRef: Array<String>) : CutProgressListener {

        override fun onFailure() {
            runOnUiThread(CutFailedRunnable())
        }

        /**
         * Progress is ignored, so the loading view stays until success or failure.
         */
        override fun onProgress(progress: Float) = Unit

        override fun onSuccess() {
            runOnUiThread(CutSavedRunnable())
        }

        private inner class CutFailedRunnable : Runnable {

            override fun run() {
                hideLoading()
                // On failure the output file is removed from the media store and deleted.
                AudioScanner.removeFromMediaStore(this@CutterAudioActivity, pathRef[0])
                FileDeleter.delete(pathRef[0])
                Toast.makeText(this@CutterAudioActivity, "裁剪失败！", Toast.LENGTH_SHORT).show()
            }
        }

        private inner class CutSavedRunnable : Runnable {

            override fun run() {
                hideLoading()
                // On success the output is handed to `AudioExporter`, and the activity then
                // finishes.
                AudioExporter.exportAudio(this@CutterAudioActivity, pathRef[0])
                Toast.makeText(this@CutterAudioActivity, "裁剪已保存~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun exportAudio() {
        showLoading("")
        val outputRef = arrayOf("")

        // Example: with the name edited to "clip" and mp3 chosen, the path is
        // `musicPath/clip.mp3`.
        outputRef[0] = if (nameEdited) {
            "${App.getInstance().musicPath}/${findViewById<TextView>(ViewIds.tv_name).text}"
        } else {
            "${App.getInstance().musicPath}/${AudioExporter.getTimeString()}"
        } + "." + findViewById<TextView>(ViewIds.tv_geshi).text//加上扩展名的最终保存名称

        // `-ss` and `-to` take the texts shown in the two time views, formatted by
        // `CommonUtils.formatDuration`. `-y` overwrites any existing file at the output path.
        val commandString = "-i ${mediaModel.path} -ss ${findViewById<TextView>(ViewIds.tv_start_time).text} -to ${findViewById<TextView>(ViewIds.tv_end_time).text} -y ${outputRef[0]}"

        FFmpegRunner.execute(commandString, 0, ExportCallback(outputRef))
    }

    //更改格式
    private fun showFormatDialog() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(this)

        builder.addItem("mp3", "mp3")
        builder.addItem("wav", "wav")
        builder.setGravityCenter(true)
        builder.setTitle("请选择格式")
        // The chosen tag is written into `tv_geshi`, which `exportAudio` uses as the file
        // extension.
        builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
            dialog?.dismiss()
            findViewById<TextView>(ViewIds.tv_geshi).text = tag
        }

        builder.build().show()
    }

    //更改名称
    private fun showNameDialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(this)

        builder.setTitle("标题")
        builder.setPlaceholder("请输入名称")
        builder.setInputType(InputType.TYPE_CLASS_TEXT)
        builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
        builder.addAction("确定") { dialog, _ ->
            //获取输入框文本
            val text = builder.editText.text.toString().trim { it <= ' ' }
            // An empty name leaves the dialog open and shows a tip. A non-empty name sets
            // `tv_name` and marks it edited for export.
            if (text.isNotEmpty()) {
                dialog.dismiss()
                findViewById<TextView>(ViewIds.tv_name).text = text
                nameEdited = true
            } else {
                showNoticeTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "名称不能为空哦！")
            }
        }

        builder.create(R.style.QMUI_Dialog).show()
    }
}
