/*
 * Lists audio files found on device storage, lets the user preview one and pick it for conversion
 * to text. init sets up the list and asks for storage permission. A grant leads to loadAudios,
 * which passes AudioScanner results to the adapter; a refusal shows a prompt that opens app
 * settings. One MediaPlayer serves every row, and the adapter is told which row is playing, with
 * -1 meaning none. Picking a short enough item stores it in selectedModel and starts the reward-ad
 * flow, and onAdFlowComplete then opens ToTextActivity with it.
 */
package com.telrovik.trans.text.activity

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.adapter.LocalAudioAdapter
import com.telrovik.trans.text.core.BaseAdActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.f.AudioScanner
import lib.permission.core.PermissionCallback
import lib.permission.core.PermissionHelper
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LocalAudioActivity : BaseAdActivity(), LocalAudioAdapter.OnItemPlayListener {
    private lateinit var adapter: LocalAudioAdapter
    /**
     * A single player shared by all rows; onDestroy releases it, so no playback call may follow
     * that.
     */
    private val player: MediaPlayer = MediaPlayer()
    private var selectedModel: MediaModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_audio
    }

    override fun checkPermissionAndLoad() {
        super.checkPermissionAndLoad()
        // Without the permission this does nothing, leaving the empty view and list as they are.
        if (PermissionHelper.checkPermissions(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view)
                .show(true, "正在加载...", null, null, null)
            loadAudios()
        }
    }

    override fun onAdFlowComplete() {
        startActivity<ToTextActivity>("model" to selectedModel)
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("本地音频")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }

        adapter = LocalAudioAdapter(mutableListOf())
        adapter.setListener(this)
        findViewById<RecyclerView>(ViewIds.recycler_audio).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycler_audio).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recycler_audio).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // The callback only routes the outcome: a full grant loads the list, and every other
        // outcome shows the settings prompt.
        PermissionHelper.with(this)
            .permissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .callback(object : PermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    // all is false when only some of the requested permissions were granted, which
                    // is treated like a denial.
                    if (all) {
                        loadAudios()
                    } else {
                        showPermissionPrompt()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    showPermissionPrompt()
                }
            })

        adapter.setEmptyView(R.layout.layout_empty)
        showAdsIfDue(
            findViewById<FrameLayout>(ViewIds.ad_container),
            findViewById<FrameLayout>(ViewIds.banner_container)
        )
    }

    /**
     * Tapping the row that is playing stops it, and tapping any other row switches to that file.
     * Example: row 2 plays and row 2 is tapped, so the player pauses, the marker goes to -1 and
     * the method returns. If row 5 is tapped instead, the player pauses, falls through, loads row
     * 5 and marks 5. With nothing playing, the file is simply loaded and started.
     */
    override fun playAudio(model: MediaModel, playingPosition: Int, position: Int) {
        try {
            if (player.isPlaying) {
                player.pause()
                if (playingPosition == position) {
                    adapter.setPlayingPosition(-1)
                    return
                }
            }
            // The player must be reset before setDataSource, because it may still hold the
            // previous file; without the reset the call throws and the catch shows the failure
            // toast.
            player.reset()
            player.setDataSource(model.path)
            player.isLooping = false
            // prepare is synchronous, so the file is read on the calling thread before playback
            // starts.
            player.prepare()
            // Clears the row marker when a track ends by itself, so no row keeps showing as
            // playing.
            player.setOnCompletionListener { adapter.setPlayingPosition(-1) }
            player.start()
            adapter.setPlayingPosition(position)
        } catch (e: Exception) {
            toast("播放失败！")
            e.printStackTrace()
        }
    }

    /**
     * Duration is compared in milliseconds. 179000 (2:59) is accepted, and 181000 (3:01) gets the
     * refusal dialog.
     */
    override fun onAudioSelected(model: MediaModel) {
        // Only audio up to three minutes can be converted
        if (model.duration <= 180000) {
            // Stored before the ad prompt so onAdFlowComplete can pass it on; stays null until an item
            // passes this check.
            selectedModel = model
            promptRewardAd()
        } else {
            // The dialog's single button only closes it, and the selection is left unchanged.
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("非常抱歉，暂时只支持3分钟以内的音频转文字！")
                .addAction("确定", DismissDialogListener)
                .show()
        }
    }

    /**
     * Shows the loading indicator until the scan callback runs. The callback then hides it and the
     * empty view, and replaces the adapter's data with the scan result.
     */
    private fun loadAudios() {
        showLoading("")
        AudioScanner.scan(this, object : AudioScanner.ScanCallback {
            override fun onScanned(data: ArrayList<MediaModel>) {
                hideLoading()
                findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
                adapter.setData(data)
            }
        })
    }

    /**
     * The button only opens the app's settings page. Reloading afterwards depends on
     * checkPermissionAndLoad finding the permission granted.
     */
    private fun showPermissionPrompt() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view)
            .show(false, "未授予访问存储权限，无法访问本地音频", "", "去授权") { v: View? -> PermissionHelper.openAppSettings(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) }
    }

    /**
     * Playback stops when the screen leaves the foreground. The player is reset so it cannot
     * resume, and the row marker is cleared. A player that is not playing is left untouched.
     */
    override fun onPause() {
        if (player.isPlaying) {
            player.pause()
            player.reset()
            adapter.setPlayingPosition(-1)
        }
        super.onPause()
    }

    /**
     * The player is released before super.onDestroy.
     */
    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
