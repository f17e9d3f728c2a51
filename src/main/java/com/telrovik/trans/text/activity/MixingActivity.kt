/*
 * Lets the user trim an audio file passed in through the intent and mix it with a background track
 * from the "music" assets folder, writing the result as an MP3 through FFmpeg. The MediaModel
 * feeds audioPlayer, and two draggable handles set startPosition and endPosition in milliseconds
 * along with the matching time labels. PlaybackHandler polls the preview so that it stops at the
 * end mark and rewinds to the start. Tapping a list row previews that asset in musicPlayer and
 * records it as the adapter's selectedPosition. Confirming copies the selected asset to the cache
 * on a worker thread, builds an FFmpeg command from the time labels and hands the output path to
 * MixExportListener, which exports and closes on success or deletes the output on failure.
 */
package com.telrovik.trans.text.activity

import android.Manifest
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.trans.text.App
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.adapter.MusicAdapter
import com.telrovik.trans.text.base.BaseActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.f.AssetCopier
import com.telrovik.trans.text.f.AudioExporter
import com.telrovik.trans.text.f.AudioScanner
import com.telrovik.trans.text.f.CommonUtils
import com.telrovik.trans.text.f.FileDeleter
import ffmpeg.CutProgressListener
import ffmpeg.FFmpegRunner
import lib.permission.core.PermissionCallback
import lib.permission.core.PermissionHelper
import java.io.File

/**
 * 混音合成
 */
class MixingActivity : BaseActivity(), MusicAdapter.MusicAdapterListener {

    /**
     * Both limits are captured once, after the first layout pass. trackEndX is also the divisor
     * that turns a handle's x into milliseconds.
     */
    private var trackStartX: Float = 0f              //轨道开始X轴坐标
    private var trackEndX: Float = 0f                //轨道结束X轴坐标
    /**
     * Written in onPause and read in onResume, so returning to the screen resumes the main audio
     * where it was left.
     */
    private var savedPosition = 0                    //记录播放位置
    /**
     * Both positions are in milliseconds of the main audio. The handles write them, and
     * PlaybackHandler reads them to decide where preview stops and where it rewinds to.
     */
    private var startPosition = 0                    //开始播放的音频播放位置
    private var endPosition = 0                      //结束播放的音频播放位置
    private lateinit var mediaModel: MediaModel      //传入的多媒体实体
    private lateinit var adapter: MusicAdapter       //列表数据适配器
    /**
     * Created with the activity and released only in onDestroy; every other method reuses this one
     * instance.
     */
    private val audioPlayer: MediaPlayer =  MediaPlayer()          //音频播放器

    override fun getLayoutId(): Int {
        return R.layout.activity_mixing
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("音频添加背景乐")

        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        // A missing extra, or one that is not a MediaModel, takes the else branch, which shows a
        // toast and closes the screen.
        val model = intent.getSerializableExtra("model")

            // Swipe-back is turned off only when the first child of the content view is a
            // SwipeBackLayout; any other root is left as it is.
            if (model is MediaModel) {
                //设置右滑不可用
                if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
                    ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
                }

                //保存音频文件
                findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightImageButton(R.mipmap.ic_top_bar_sure, R.id.top_bar_right_image).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        // selectedPosition is -1 whenever no track is selected. That includes
                        // after a preview plays to its end, after the same row is tapped again,
                        // after the play button stops a preview, and after onPause.
                        if (adapter.selectedPosition == -1) {
                            showNoticeTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "未使用背景音乐！")
                            return
                        }
                        requestStoragePermission(adapter.getItem(adapter.selectedPosition))
                    }
                })

                // Must be assigned before setupAudioEditor, which reads mediaModel.path at once.
                // Reading a lateinit property before it is set throws.
                mediaModel = model
                setupAudioEditor()
                loadMusicList()
            }
        else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupAudioEditor() {
        // prepare() is synchronous, so the player is ready, and its duration is known, as soon as
        // it returns. It runs on the main thread.
        audioPlayer.setDataSource(mediaModel.path)
        audioPlayer.isLooping = false
        audioPlayer.prepare()

        //音频播放监听器
        audioPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            // When this runs, it shows the full length in the end label and sets endPosition to
            // it, so the untouched selection spans the whole file.
            override fun onPrepared(mp: MediaPlayer) {
                findViewById<TextView>(ViewIds.tv_end_time).text = CommonUtils.formatDuration(audioPlayer.duration)
                endPosition = audioPlayer.duration
            }
        })

        //音频播放结束
        audioPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_play)
            }
        })


        // post defers this until after layout, when the handle widths and x positions have been
        // measured. Insetting the waveform and backgrounds by half a handle width lines their
        // edges up with the handle centres. The handles' starting x values then become the track
        // limits.
        findViewById<ImageView>(ViewIds.iv_cutter_left).post {
            val layoutParams = findViewById<ImageView>(ViewIds.iv_cutter_audio).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.marginStart = findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            layoutParams.marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            findViewById<ImageView>(ViewIds.iv_cutter_audio).setLayoutParams(layoutParams)

            val layoutParams1 = findViewById<View>(ViewIds.v_cutter_audio_bg).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams1.height = findViewById<ImageView>(ViewIds.iv_cutter_audio).getHeight()
            layoutParams1.marginStart = findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            layoutParams1.marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            findViewById<View>(ViewIds.v_cutter_audio_bg).setLayoutParams(layoutParams1)

            val layoutParams2 = findViewById<View>(ViewIds.v_cutter_audio_bg1).getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams2.height = findViewById<ImageView>(ViewIds.iv_cutter_audio).getHeight()
            layoutParams2.marginStart = -findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            layoutParams2.marginEnd = findViewById<ImageView>(ViewIds.iv_cutter_left).getWidth() / 2
            findViewById<View>(ViewIds.v_cutter_audio_bg1).setLayoutParams(layoutParams2)

            trackStartX = findViewById<ImageView>(ViewIds.iv_cutter_left).x
            trackEndX = findViewById<ImageView>(ViewIds.iv_cutter_right).x
        }

        //拖动开始时间轴事件
        var lastX = 0f
        // event.x is relative to the handle, and the handle moves with the finger, so x - lastX is
        // the drag since the last applied move. lastX therefore only needs setting on ACTION_DOWN.
        findViewById<ImageView>(ViewIds.iv_cutter_left).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastX = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastX
                    // The left handle is clamped between trackStartX and one handle width before
                    // the right handle, so the two handles can never overlap.
                    if ((findViewById<ImageView>(ViewIds.iv_cutter_left).x + offsetX) < trackStartX) {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x = trackStartX
                    } else if ((findViewById<ImageView>(ViewIds.iv_cutter_left).x + offsetX) > (findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).width)) {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x = findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).width
                    } else {
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x = findViewById<ImageView>(ViewIds.iv_cutter_left).x + offsetX
                    }

                    // The highlighted span starts at the left handle's centre and is as wide as
                    // the gap between the two handles' x values.
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).x =
                        findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width / 2

                    val layoutParams = findViewById<View>(ViewIds.v_cutter_audio_bg1).getLayoutParams() as RelativeLayout.LayoutParams
                    layoutParams.width = (findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).x).toInt()
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).setLayoutParams(layoutParams)

                    // Maps the handle's x to milliseconds. For example, x 200 on a trackEndX of
                    // 800 with a 60000 ms file gives 200 / 800 * 60000 = 15000 ms. The player
                    // seeks there so the next preview starts at the new mark.
                    startPosition = if (findViewById<ImageView>(ViewIds.iv_cutter_left).x ==
                        0f) 0 else (findViewById<ImageView>(ViewIds.iv_cutter_left).x / trackEndX * audioPlayer.duration).toInt()
                    findViewById<TextView>(ViewIds.tv_start_time).text = CommonUtils.formatDuration(startPosition)
                    audioPlayer.seekTo(startPosition)
                }
                return true
            }
        })

        //拖动结束时间轴事件
        var lastX1 = 0f
        findViewById<ImageView>(ViewIds.iv_cutter_right).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastX1 = event.x
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetX = x - lastX1
                    // The right handle is clamped between trackEndX and one left-handle width past
                    // the left handle. Only the span's width changes here, because its start
                    // follows the left handle.
                    if ((findViewById<ImageView>(ViewIds.iv_cutter_right).x + offsetX) > trackEndX) {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x = trackEndX
                    } else if ((findViewById<ImageView>(ViewIds.iv_cutter_right).x + offsetX) < (findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width)) {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x = findViewById<ImageView>(ViewIds.iv_cutter_left).x + findViewById<ImageView>(ViewIds.iv_cutter_left).width
                    } else {
                        findViewById<ImageView>(ViewIds.iv_cutter_right).x = findViewById<ImageView>(ViewIds.iv_cutter_right).x + offsetX
                    }

                    val layoutParams = findViewById<View>(ViewIds.v_cutter_audio_bg1).getLayoutParams() as RelativeLayout.LayoutParams
                    layoutParams.width =
                        (findViewById<ImageView>(ViewIds.iv_cutter_right).x - findViewById<ImageView>(ViewIds.iv_cutter_left).x).toInt()
                    findViewById<View>(ViewIds.v_cutter_audio_bg1).setLayoutParams(layoutParams)

                    // Counts back from the end. With trackEndX 800, x 600 and a 60000 ms file,
                    // (800 - 600) / 800 * 60000 = 15000, so endPosition is 45000. At trackEndX
                    // exactly, it is the full duration. Unlike the left handle, this one does not
                    // seek.
                    endPosition = if (findViewById<ImageView>(ViewIds.iv_cutter_right).x ==
                        trackEndX) audioPlayer.duration else audioPlayer.duration -
                            ((trackEndX - findViewById<ImageView>(ViewIds.iv_cutter_right).x) / trackEndX * audioPlayer.duration).toInt()
                    findViewById<TextView>(ViewIds.tv_end_time).text = CommonUtils.formatDuration(endPosition)
                }
                return true
            }
        })

        //播放按钮点击事件
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // 停止背景乐播放
                if (musicPlayer.isPlaying) {
                    musicPlayer.pause()
                    adapter.selectedPosition = -1
                }

                if (audioPlayer.isPlaying) {
                    findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_play)
                    // Removing the pending tick here ends the polling loop without the rewind, so
                    // the next start continues from the paused position.
                    progressHandler.removeCallbacksAndMessages(null)
                    audioPlayer.pause()
                } else {
                    findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_pause)
                    audioPlayer.start()
                    // Starts the polling loop that enforces endPosition while the main audio
                    // plays.
                    progressHandler.sendTick()
                }
            }
        })

        //背景音乐列表
        adapter = MusicAdapter(ArrayList())
        adapter.setListener(this)
        findViewById<RecyclerView>(ViewIds.recycler_audio_bg).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(ViewIds.recycler_audio_bg).setAdapter(adapter)
        (findViewById<RecyclerView>(ViewIds.recycler_audio_bg).getItemAnimator() as SimpleItemAnimator?)!!.supportsChangeAnimations = false
    }

    //播放到结束位置后暂停并回到开始位置
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        /**
         * The runnable and message 0 alternate: each tick posts this runnable, and the runnable
         * sends message 0 again. removeCallbacksAndMessages(null) therefore clears the loop at
         * either stage.
         */
        private val tickRunnable = object : Runnable{
            override fun run() {
                sendTick()
            }
        }
        fun sendTick() {
            sendEmptyMessage(0)
        }

        /**
         * Polls every 50 ms while playing and before endPosition. Any other state ends the loop:
         * reaching endPosition, finishing, or a pause other than the play button's (which removes
         * the pending tick, so playback goes on from there). The player is then paused, rewound to
         * startPosition and the icon reset, so playback resumes from the selection start.
         */
        override fun handleMessage(message: Message) {
            if (audioPlayer.isPlaying && audioPlayer.currentPosition < endPosition) {
                postDelayed(tickRunnable, 50)
                return
            }

            if (audioPlayer.isPlaying) {
                audioPlayer.pause()
            }
            audioPlayer.seekTo(startPosition)
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_play)
        }
    }

    /**
     * Bound to the main looper, so every tick reads the player and updates the play icon on the UI
     * thread.
     */
    private val progressHandler = PlaybackHandler()

    //请求存储权限
    private fun requestStoragePermission(item: String) {
        // Mixing continues only when every requested permission is granted. A partial grant shows
        // a toast and stops there.
        val permissionRequest = PermissionHelper.with(this)
        permissionRequest.permissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        permissionRequest.callback(object : PermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, isAll: Boolean) {
                if (isAll) {
                    copyBackgroundMusic(item)
                } else {
                    Toast.makeText(this@MixingActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    //资产目录音乐文件夹名称
    private val musicFolderName = "music"

    //拷贝背景乐文件
    private fun copyBackgroundMusic(item: String) {
        // The loading indicator shown here is hidden only by the copy-failure branch or by
        // MixExportListener once FFmpeg finishes.
        showLoading("")
        Thread(object : Runnable{
            override fun run() {
                // For an item "a.mp3", the copy reads "music/a.mp3" from the assets and writes it
                // to cachePath + "/a.mp3".
                val assetPath = musicFolderName + "/" + item
                val savePath = App.getInstance().cachePath + "/" + item
                // A copy already in the cache is reused without copying again. Either way, mixing
                // is started back on the UI thread, because it reads the time labels.
                if (File(savePath).exists()) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            mixAudioTracks(savePath)
                        }
                    })
                } else {
                    val result = AssetCopier.copy(this@MixingActivity, assetPath, savePath)
                    // A failed copy deletes any partial file, ends the loading and says so, and
                    // stops before mixing.
                    if (!result) {
                        FileDeleter.delete(savePath)
                        runOnUiThread(object : Runnable { override fun run() {
                            hideLoading()
                            Toast.makeText(this@MixingActivity, "保存失败！", Toast.LENGTH_SHORT).show()
                        }
                        })
                        return
                    }

                    runOnUiThread(object : Runnable { override fun run() {
                        mixAudioTracks(savePath)
                    }
                    })
                }
            }
        }).start()
    }

    //音乐播放器
    private val musicPlayer = MediaPlayer()

    //混音处理
    private fun mixAudioTracks(backgroundMusic: String) {
        // The output goes under musicPath, and the time string from AudioExporter is part of the
        // file name.
        val dstPath = App.getInstance().musicPath + "/audio_mix_" + AudioExporter.getTimeString() + ".mp3"
        // The -ss and -to values come straight from the time labels, so formatDuration must produce
        // text these options accept. They come before the first -i, so they cut the main input;
        // the output, and with it the background, is cut to the start/end difference.
        // amerge joins both inputs and -ac 2 folds the result to stereo.
        val command = StringBuilder().append("-ss ").append(findViewById<TextView>(ViewIds.tv_start_time).text)
            .append(" -to ").append(findViewById<TextView>(ViewIds.tv_end_time).text).append(" -i ").append(mediaModel.path).append(' ').append("-i ").append(backgroundMusic).append(
                " -ss 00:00:00 -t ").append(CommonUtils.timeDiff(findViewById<TextView>(ViewIds.tv_start_time).text.toString(),
                findViewById<TextView>(ViewIds.tv_end_time).text.toString())).append(" -filter_complex amerge -ac 2 -c:a libmp3lame -q:a 4 ").append(dstPath)
            .toString()
        // The listener keeps dstPath so the success branch can export that file and the failure
        // branch can remove it.
        FFmpegRunner.execute(command, 0, MixExportListener(dstPath))
    }

    //音频混缩导出
    private inner class MixExportListener(private val path: String) : CutProgressListener {
        /**
         * Both results are moved onto the UI thread, because each one touches the loading view,
         * shows a toast and may finish the activity.
         */
        override fun onSuccess() {
            runOnUiThread(SaveSuccessRunnable())
        }

        override fun onFailure() {
            runOnUiThread(SaveFailedRunnable())
        }

        /**
         * Progress is ignored; the loading indicator stays up until success or failure.
         */
        override fun onProgress(progress: Float) {
        }

        inner class SaveSuccessRunnable : Runnable {
            override fun run() {
                hideLoading()
                // The screen closes only after the export call and the toast, so the user leaves
                // once the file has been handed off.
                AudioExporter.exportAudio(this@MixingActivity, path)
                Toast.makeText(this@MixingActivity, "音频已保存~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        inner class SaveFailedRunnable : Runnable {
            override fun run() {
                hideLoading()
                // Any partial output is taken out of the media store and deleted. The activity
                // stays open with the same selection, so saving can be tried again.
                AudioScanner.removeFromMediaStore(this@MixingActivity, path)
                FileDeleter.delete(path)
                Toast.makeText(this@MixingActivity, "保存失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onMusicSelected(item: String, lastSelectedPosition: Int, position: Int) {
        // 停止音频播放
        if (audioPlayer.isPlaying) {
            // This pause leaves the pending tick in place. The next tick finds the player stopped,
            // rewinds it to startPosition and resets the icon.
            audioPlayer.pause()
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_play)
        }

        try {
            if (musicPlayer.isPlaying) {
                musicPlayer.pause()
                // Tapping the row that is already playing stops it and clears the selection.
                // Tapping a different row while one plays falls through and switches to the new
                // track.
                if (lastSelectedPosition == position) {
                    adapter.selectedPosition = -1
                    return
                }
            }

            musicPlayer.reset()
            // openFd reads the asset in place by offset and length; any failure here, or in
            // prepare, is caught below and shown as a toast.
            val fd = assets.openFd("$musicFolderName/$item")
            musicPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            musicPlayer.isLooping = false
            musicPlayer.prepare()
            // When a preview ends by itself, its selection is cleared, so saving then reports that
            // no background is in use.
            musicPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                override fun onCompletion(p0: MediaPlayer?) {
                    adapter.selectedPosition = -1
                }
            })
            musicPlayer.start()
            // The selection is set only after start() succeeds, so a failed load leaves the
            // previous selection as it was.
            adapter.selectedPosition = position
        } catch (e: Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    //资产目录背景音乐加载
    private fun loadMusicList() {
        showLoading("")
        val names = ArrayList<String>()
        Thread(object : Runnable{
            override fun run() {
                try {
                    // Lists the asset folder on a worker thread, then hands the names to the
                    // adapter and hides the loading indicator on the UI thread.
                    val files = assets.list(musicFolderName)!!
                    for (file in files) {
                        names.add(file)
                    }
                    runOnUiThread(object : Runnable { override fun run() {
                        hideLoading()
                        adapter.setData(names)
                    }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }).start()

    }

    override fun onPause() {
        //留存音频的播放位置
        savedPosition = audioPlayer.currentPosition
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_play)

        if (audioPlayer.isPlaying) {
            audioPlayer.pause()
        }

        //停止背景音乐播放
        if (musicPlayer.isPlaying) {
            musicPlayer.pause()
            // The background player is reset, not just paused, so the next row tap loads its track
            // again from the start.
            musicPlayer.reset()
            adapter.selectedPosition = -1
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        //恢复上次音频的播放位置
        audioPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed before the players are released, so no tick reads a released
        // MediaPlayer.
        progressHandler.removeCallbacksAndMessages(null)
        audioPlayer.release()
        musicPlayer.release()
    }
}
