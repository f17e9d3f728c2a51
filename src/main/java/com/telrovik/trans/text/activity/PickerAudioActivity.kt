/*
 * A grid picker for device audio with preview playback. The "flag" extra sets mode, which decides
 * where the confirmed choice goes: 1 opens CutterAudioActivity, 2 opens MixingActivity, and 3
 * returns the item as this activity's result. In mode 3, files under the app's music path are also
 * left out of the list. Permission handling leads to loadAudios on a full grant and to a settings
 * prompt otherwise. One MediaPlayer plays previews for every cell. The top-bar confirm button
 * reads the adapter's selected position and dispatches it through confirmSelection.
 */
package com.telrovik.trans.text.activity

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.trans.text.App
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.adapter.PickerAudioAdapter
import com.telrovik.trans.text.base.BaseActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.f.AudioScanner
import lib.permission.core.PermissionCallback
import lib.permission.core.PermissionHelper
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PickerAudioActivity : BaseActivity(), PickerAudioAdapter.OnItemPlayListener {
    private lateinit var adapter: PickerAudioAdapter
    private val player: MediaPlayer = MediaPlayer()
    /**
     * Holds 0 unless the intent supplies "flag". Any value other than 1, 2 or 3 makes
     * confirmSelection return without leaving the screen.
     */
    private var mode = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_audio
    }

    override fun checkPermissionAndLoad() {
        super.checkPermissionAndLoad()
        if (PermissionHelper.checkPermissions(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view)
                .show(true, "正在加载...", null, null, null)
            loadAudios()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("选择音频")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        // The right-hand button is the only path to confirmSelection.
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightImageButton(R.mipmap.ic_top_bar_sure, R.id.top_bar_right_image).setOnClickListener { confirmSelection() }

        // mode is read before the permission request, so a scan callback always sees the final
        // value.
        mode = intent.getIntExtra("flag", mode)
        adapter = PickerAudioAdapter(mutableListOf())
        adapter.setListener(this)
        // Audio items are laid out four per row.
        findViewById<RecyclerView>(ViewIds.recycler_audio).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recycler_audio).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recycler_audio).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // A full grant loads the grid, and a partial grant or any denial shows the settings
        // prompt.
        PermissionHelper.with(this)
            .permissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .callback(object : PermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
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
    }

    /**
     * This works like a toggle. Tapping the playing cell again pauses it and sets the marker to
     * -1. Tapping another cell while one plays pauses the old file and starts the new one. With
     * nothing playing, the tapped file starts. Any exception from reset, setDataSource, prepare or
     * start is caught and shows the failure toast.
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
            // The reset returns the player to a state where setDataSource is allowed, even if a
            // previous file is loaded.
            player.reset()
            player.setDataSource(model.path)
            player.isLooping = false
            player.prepare()
            // Once a track ends, the marker returns to -1.
            player.setOnCompletionListener { adapter.setPlayingPosition(-1) }
            player.start()
            adapter.setPlayingPosition(position)
        } catch (e: Exception) {
            toast("播放失败！")
            e.printStackTrace()
        }
    }

    private fun loadAudios() {
        showLoading("")
        AudioScanner.scan(this, object : AudioScanner.ScanCallback {
            override fun onScanned(data: ArrayList<MediaModel>) {
                // Example in mode 3: with musicPath "/x/music", "/x/music/a.mp3" is dropped and
                // "/y/b.mp3" is kept. The test is a plain string-prefix check.
                if (mode != 3) {
                    adapter.setData(data)
                } else {
                    // Leave out files stored in the app's own audio folder
                    val newList: MutableList<MediaModel> = ArrayList()
                    for (m in data) {
                        if (!m.path.startsWith(App.getInstance().musicPath)) {
                            newList.add(m)
                        }
                    }
                    adapter.setData(newList)
                }
                // Runs after adapter.setData, so updateEmptyView reads the item count left by that call.
                hideLoading()
                findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
                updateEmptyView()
            }
        })
    }

    private fun showPermissionPrompt() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view)
            .show(false, "未授予访问存储权限，无法访问本地音频！", "", "去授权") { v: View? -> PermissionHelper.openAppSettings(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) }
    }

    private fun updateEmptyView() {
        // Shows the empty layout only when the adapter holds no items, such as when mode 3
        // filtered every file out.
        findViewById<LinearLayout>(ViewIds.layout_empty).setVisibility(if (adapter.getItemCount() > 0) View.GONE else View.VISIBLE)
    }

    private fun confirmSelection() {
        // -1 means no cell is selected, so the user is warned and the screen stays open.
        if (adapter.getSelectedPosition() == -1) {
            toast("请选择音频！")
            return
        }

        val model = adapter.getItem(adapter.getSelectedPosition())

        // Only modes 1, 2 and 3 reach finish below, and every other mode returns early.
        when (mode) {
            1 -> startActivity<CutterAudioActivity>("model" to model)
            2 -> startActivity<MixingActivity>("model" to model)
            3 -> {
                val result = Intent()
                // The cast picks the Parcelable overload of putExtra for the returned item.
                result.putExtra("model", model as Parcelable)
                setResult(RESULT_OK, result)
            }
            else -> return
        }
        // In modes 1 and 2 this closes the picker after launching the next screen. In mode 3 it
        // hands the result back to the caller.
        finish()
    }

    /**
     * Stops and resets an active preview and clears the marker, so no audio keeps playing once the
     * screen is paused.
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
     * Here super.onDestroy runs first, and the player is released after it.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
