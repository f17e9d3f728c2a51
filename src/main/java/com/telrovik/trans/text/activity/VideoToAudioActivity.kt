/*
 * Previews a video passed in by path and converts its audio track to an MP3 or WAV file with
 * FFmpeg. init checks the path, then setupVideoPlayer wires the preview, the play button and the
 * top-bar confirm button, which calls convertToAudio. ConvertCallback receives the FFmpeg outcome
 * and posts a Runnable to the UI thread, either exporting the new file and finishing or removing
 * the partial output. playbackPosition is shared by the completion listener, onPause and onResume
 * so the preview seeks back to a saved point.
 */
package com.telrovik.trans.text.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.trans.text.App
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.core.BaseAdActivity
import com.telrovik.trans.text.f.AudioExporter
import com.telrovik.trans.text.f.AudioScanner
import com.telrovik.trans.text.f.FileDeleter
import ffmpeg.CutProgressListener
import ffmpeg.FFmpegRunner
import java.util.Locale

class VideoToAudioActivity : BaseAdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_video_to_audio
    }

    /**
     * 初始化视频预览
     * @param videoPath 视频播放地址
     */
    private fun setupVideoPlayer(videoPath: String) {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightImageButton(R.mipmap.ic_top_bar_sure, R.id.top_bar_right_image)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    convertToAudio(videoPath)
                }
            })
        // The displayed name drops the directory and the last extension, so
        // "/sdcard/Movies/clip.v2.mp4" shows as "clip.v2".
        findViewById<TextView>(ViewIds.tv_video_to_audio1).text = videoPath.substringAfterLast("/").substringBeforeLast(".")
        // The format is the text after the last dot, upper-cased; "clip.mp4" gives "MP4", and a
        // name with no dot gives an empty format.
        val str = "格式：" + videoPath.substringAfterLast("/").substringAfterLast(".", "").uppercase(Locale.CHINA)
        findViewById<TextView>(ViewIds.tv_video_to_audio2).text = str
        findViewById<VideoView>(ViewIds.video_view).setVideoPath(videoPath)
        // At the end of playback the play button reappears and the position resets to 100 ms, so
        // the view seeks back near the start.
        findViewById<VideoView>(ViewIds.video_view).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).visibility = View.VISIBLE
                playbackPosition = 100
                findViewById<VideoView>(ViewIds.video_view).seekTo(playbackPosition)
            }
        })
        // Tapping the video toggles between play and pause, and the play button is shown only
        // while paused.
        findViewById<VideoView>(ViewIds.video_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                    findViewById<VideoView>(ViewIds.video_view).pause()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).visibility = View.VISIBLE
                } else {
                    findViewById<VideoView>(ViewIds.video_view).start()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).visibility = View.GONE
                }
            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<VideoView>(ViewIds.video_view).start()
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).visibility = View.GONE
            }
        })
    }

    /**
     * 转换为音频
     * @param videoPath 视频播放地址
     */
    private fun convertToAudio(videoPath: String) {
        // The output name combines the music directory with a timestamp, and the checked radio
        // button picks the extension and the FFmpeg arguments.
        var exportPath: String
        var command: String
        showLoading("")
        if (findViewById<RadioButton>(ViewIds.rb_video_to_audio_mp3).isChecked) {
            exportPath = App.getInstance().getMusicPath()
                .toString() + "/audio_" + AudioExporter.getTimeString() + ".mp3"
            // -vn drops the video stream, and the audio is encoded as MP3.
            command = "-i " + videoPath + " -vn -acodec mp3 " + exportPath
        } else {
            exportPath = App.getInstance().getMusicPath().toString() + "/audio_" + AudioExporter.getTimeString() + ".wav"
            // The WAV branch also resamples the audio to 16000 Hz.
            command = "-i " + videoPath + " -f wav -ar 16000 " + exportPath
        }
        // The callback keeps the output path so that either result can act on the written file.
        FFmpegRunner.execute(command, 0, ConvertCallback(exportPath))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("视频转音频")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // A missing or empty path shows a toast and closes the screen before any view is wired.
        val videoPath = intent.getStringExtra("videoPath")
        if (videoPath.isNullOrEmpty()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setupVideoPlayer(videoPath)
        showAdsIfDue(findViewById(ViewIds.ad_container1), findViewById(ViewIds.ad_container2))
    }

    /**
     * In milliseconds; it starts at 100 and is replaced by 100 whenever the saved position would
     * be 0.
     */
    private var playbackPosition: Int = 100

    override fun onPause() {
        // The position is saved before pausing so onResume can seek back; a reading of 0 becomes
        // 100.
        playbackPosition = findViewById<VideoView>(ViewIds.video_view).getCurrentPosition()
        if (playbackPosition == 0) playbackPosition = 100
        println("msec=$playbackPosition")
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying()) {
            findViewById<VideoView>(ViewIds.video_view).pause()
            findViewById<QMUIAlphaImageButton>(ViewIds.ib_play).visibility = View.VISIBLE
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Seeking on resume restores the point saved in onPause or set by the completion listener.
        findViewById<VideoView>(ViewIds.video_view).seekTo(playbackPosition)
    }

    /**
     * FFmpegRunner may call these methods from any thread, so each outcome is moved onto the UI
     * thread before it touches views or shows a toast.
     */
    inner class ConvertCallback(private val outputPath: String)
        : CutProgressListener {
        override fun onSuccess() {
            runOnUiThread(ConvertSucceededTask())
        }

        override fun onFailure() {
            runOnUiThread(ConvertFailedTask())
        }

        /**
         * Progress updates are ignored; the loading indicator stays up until success or failure.
         */
        override fun onProgress(progress: Float) {}

        /**
         * 转码失败
         */
        inner class ConvertFailedTask: Runnable {
            /**
             * Removes the media-store entry and deletes the file at outputPath, so a failed run
             * leaves no partial file, and keeps the screen open so the user can try again.
             */
            override fun run() {
                hideLoading()
                AudioScanner.removeFromMediaStore(this@VideoToAudioActivity, outputPath)
                FileDeleter.delete(outputPath)
                Toast.makeText(this@VideoToAudioActivity, "转换失败！", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * 转码成功
         */
        inner class ConvertSucceededTask: Runnable {
            override fun run() {
                // The converted file is passed to AudioExporter before the toast, and the screen
                // then closes.
                hideLoading()
                AudioExporter.exportAudio(this@VideoToAudioActivity, outputPath)
                Toast.makeText(this@VideoToAudioActivity, "转换成功~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
