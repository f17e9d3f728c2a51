/*
 * Lets the user pick images, videos or audio from device storage in a four-column grid and returns
 * the chosen items to the caller. The launching intent supplies a MediaSelectConfig; its mode
 * picks both the title word and which AudioScanner scan runs. Every scan callback feeds the same
 * flow: adapter.setData, then updateEmptyView, which swaps the empty view for the grid. Loading
 * begins only once the storage permission is held, and the confirm button checks the selection
 * count before setting the result and finishing.
 */
package com.telrovik.trans.text.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.trans.text.R
import com.telrovik.trans.text.ViewIds
import com.telrovik.trans.text.adapter.MediaPickerAdapter
import com.telrovik.trans.text.core.BaseAdActivity
import com.telrovik.trans.text.entity.MediaModel
import com.telrovik.trans.text.f.AudioScanner
import com.telrovik.trans.text.f.MediaPickContract
import com.telrovik.trans.text.f.MediaSelectConfig
import lib.permission.core.PermissionCallback
import lib.permission.core.PermissionHelper

class PickerMediaActivity : BaseAdActivity() {
    private lateinit var adapter: MediaPickerAdapter
    private lateinit var title: String
    /**
     * Holds the mode, columns and rows read from the intent, or a default MediaSelectConfig when
     * the extra is absent; it must be set in init before loadMedia or the listeners read it.
     */
    private lateinit var pickerMediaParameter: MediaSelectConfig
    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    /**
     * Calls super first, then shows the loading state and scans only if the storage permission is
     * already held; otherwise nothing loads here.
     */
    override fun checkPermissionAndLoad() {
        super.checkPermissionAndLoad()
        if (PermissionHelper.checkPermissions(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // Passing true shows the loading state, which stays up until a scan callback reaches
            // updateEmptyView.
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightTextButton("确定", R.id.qmui_dialog_edit_right_icon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    confirmSelection()
                }
            })
        showAdsIfDue(findViewById(ViewIds.ad_container1), findViewById(ViewIds.ad_container2))

        // The title word set here also feeds the top bar, the tips and the empty messages, so mode
        // 2 yields the top bar title "选择视频".
        pickerMediaParameter = intent.getParcelableExtra("PickerMediaOptions") ?: MediaSelectConfig()
        // 1 为图片，2 为视频，其余为音频
        title = when (pickerMediaParameter.mode) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("选择$title")
        val selectedMedia = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        // Passing the incoming selection lets the adapter start with those items already chosen; a
        // null or empty list uses the two-argument constructor instead.
        adapter = if (selectedMedia.isNullOrEmpty())
            MediaPickerAdapter(ArrayList(), pickerMediaParameter.columns)
        else
            MediaPickerAdapter(
                ArrayList(),
                pickerMediaParameter.columns,
                selectedMedia
            )
        // On each selection change the tip shows pickerMediaParameter.columns as the maximum
        // count, with "张" as the unit for images and "个" otherwise.
        adapter.setOnSelectChangeListener(object : MediaPickerAdapter.SelectChangeListener {
            override fun onSelectChanged() {
                val s = if (pickerMediaParameter.mode == 1) "张" else "个"
                showNoticeTip(
                    findViewById(ViewIds.top_bar),
                    "最多" + pickerMediaParameter.columns + s + title
                )
            }
        })
        // The grid always has four spans, whatever columns value the adapter is given.
        findViewById<RecyclerView>(ViewIds.recycler_picker_media).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recycler_picker_media).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recycler_picker_media).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        val helper = PermissionHelper.with(this).apply {
            permissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        }
        // All requested permissions granted leads to loadMedia; a partial grant or any denial
        // shows the denied view with its settings button.
        helper.callback(object : PermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                if (allGranted) loadMedia() else showPermissionDeniedView()
            }

            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                showPermissionDeniedView()
            }
        })
    }

    /**
     * The grid is made visible only when items exist; with none, the empty view shows a no-loading
     * message naming the title word.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
            findViewById<RecyclerView>(ViewIds.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * Reached for mode 1 through loadMedia and uses the scanAll scan rather than a type-specific
     * one.
     */
    private fun loadAllMedia() {
        AudioScanner.scanAll(this, object : AudioScanner.ScanCallback {
            override fun onScanned(list: ArrayList<MediaModel>) {
                adapter.setData(list)
                updateEmptyView()
            }
        })
    }

    private fun loadMedia() {
        when (pickerMediaParameter.mode) {
            1 -> loadAllMedia()
            2 -> loadVideoMedia()
            else -> loadAudioMedia()
        }
    }

    private fun loadVideoMedia() {
        AudioScanner.scanVideos(this, object : AudioScanner.ScanCallback {
            override fun onScanned(list: ArrayList<MediaModel>) {
                adapter.setData(list)
                updateEmptyView()
            }
        })
    }

    private fun loadAudioMedia() {
        AudioScanner.scanAudios(this, object : AudioScanner.ScanCallback {
            override fun onScanned(list: ArrayList<MediaModel>) {
                adapter.setData(list)
                updateEmptyView()
            }
        })
    }

    /**
     * Rejects an empty selection first, then enforces rows as the minimum; for example, with rows
     * 3 and two items chosen, 2 < 3 shows the "最少3…" tip and returns without a result.
     */
    private fun confirmSelection() {
        if (adapter.selectedItems.isEmpty()) {
            showNoticeTip(findViewById(ViewIds.top_bar), "请选择$title")
            return
        }
        val selectedCount = adapter.selectedItems.size
        if (selectedCount < pickerMediaParameter.rows) {
            val unit = if (pickerMediaParameter.mode == 1) "张" else "个"
            showNoticeTip(
                findViewById(ViewIds.top_bar),
                "最少" + pickerMediaParameter.rows + unit + title
            )
            return
        }
        // The selected items go back under the "PickerMediaOptions" key, the same key used for the
        // incoming config.
        val result = Intent().apply {
            putExtra("PickerMediaOptions", adapter.selectedItems)
        }
        setResult(MediaPickContract.RESULT_PICKED, result)
        finish()
    }

    /**
     * Replaces the grid area with a message and a button that opens the app settings page for the
     * storage permission, so the user can grant it by hand.
     */
    private fun showPermissionDeniedView() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权",
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    PermissionHelper.openAppSettings(this@PickerMediaActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
                }
            })
    }
}
