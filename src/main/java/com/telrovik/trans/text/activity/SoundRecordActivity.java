/*
 * Records mono 16-bit microphone audio at 22050 Hz through IdealRecorder into a timestamped .wav
 * under the app's music path, showing an elapsed-time clock and a waveform while a take runs. One
 * button toggles: a tap starts a new take, deleting the previous take's file and media-store
 * entry, or stops the current one. Recorder callbacks drive the shared state: onStartRecording and
 * onStopRecording set the recording flag, and the save callbacks set recordState. The confirm
 * button reads recordState and finishes with RESULT_OK only after a successful save. Permissions
 * are requested in init, and a denial turns record taps into a dialog.
 */
package com.telrovik.trans.text.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.telrovik.trans.text.App;
import com.telrovik.trans.text.R;
import com.telrovik.trans.text.ViewIds;
import com.telrovik.trans.text.core.BaseAdActivity;
import com.telrovik.trans.text.entity.MessageEvent;
import com.telrovik.trans.text.f.AudioExporter;
import com.telrovik.trans.text.f.AudioScanner;
import com.telrovik.trans.text.f.FileDeleter;
import com.telrovik.trans.text.view.WaveView;

import lib.permission.core.PermissionHelper;

import java.util.HashMap;

import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

import org.greenrobot.eventbus.EventBus;

public final class SoundRecordActivity extends BaseAdActivity {

    /**
     * 0 until a take ends and again when a new take starts, 1 after the failure callback, 2 after
     * the success callback;
     * onConfirmButtonClick switches on it.
     */
    private int recordState;
    /**
     * File of the current or latest take; null until the first start, and its file is deleted
     * before the next take begins.
     */
    private String recordPath;
    /**
     * Uptime millis of the take's first timer tick; 0 means unset, so the next tick fills it in.
     */
    private long recordStartTime;
    /**
     * Written only by the start and stop callbacks; the timer and the toggle both read it.
     */
    private boolean recording;
    private IdealRecorder recorder;
    private IdealRecorder.RecordConfig recordConfig;

    /**
     * Views keyed by resource id, created on first use.
     */
    private HashMap viewCache;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Clock loop: each tick reposts itself while recording and redraws the elapsed time, and it
     * ends once a tick sees recording false.
     */
    private final Runnable timerTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            long current = SystemClock.uptimeMillis();
            // 对齐到下一个整秒
            long next = current + 1000 - current % 1000;
            if (recording) {
                handler.postAtTime(this, next);
                long endTime = current;
                if (recordStartTime == 0) {
                    recordStartTime = current;
                }

                // E.g. 3725 s gives min 62, hour 1, minute 2, second 5, shown as "01:02:05"; hours
                // are not capped at 24.
                long duration = (endTime - recordStartTime) / 1000;
                long min = (duration / 60);
                long hour = (min / 60);
                long minute = min % 60;
                long second = duration % 60;
                String result = String.format("%02d:%02d:%02d", hour, minute, second);
                ((TextView) getCachedView(ViewIds.tv_sound_record_duration)).setText(result);
            } else {
                // No repost here, so the loop ends, and the start time is reset for the next take.
                recordStartTime = 0;
            }
        }
    };
    private boolean permitted = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_record;
    }

    /**
     * Calls findViewById once per id and serves repeats from the map; a null result is stored but
     * looked up again next time, since get returns null for it too.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).setTitle("录音");

        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(view -> finish());
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addRightImageButton(R.mipmap.ic_top_bar_sure, R.id.top_bar_right_image)
                .setOnClickListener(view -> onConfirmButtonClick());

        this.recorder = IdealRecorder.getInstance();
        this.recordConfig = new IdealRecorder.RecordConfig(
                MediaRecorder.AudioSource.MIC, // 从麦克风采集的音频源。
                22050, // 采样率
                AudioFormat.CHANNEL_IN_MONO, // 单通道
                AudioFormat.ENCODING_PCM_16BIT // 量化的精度
        );
        // The result arrives later through the callback; until then permitted keeps its initial
        // true.
        requestPermissions();

        ((QMUIAlphaImageButton) getCachedView(ViewIds.ib_sound_record)).setOnClickListener(view -> toggleRecording());
    }

    private void requestPermissions() {
        PermissionHelper helper = PermissionHelper.with(this);
        helper.permissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // allGranted decides the flag for the two permissions together; one missing grant blocks
        // recording.
        helper.callback((permissionList, allGranted) -> {
            if (allGranted) {
                permitted = true;
            } else {
                permitted = false;
                Toast.makeText(SoundRecordActivity.this, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private StatusListener createRecordCallback() {
        StatusListener recordCallback = new StatusListener() {
            @Override
            public void onStartRecording() {
                // Set before posting so the first tick reposts itself instead of stopping. A tick
                // still pending from the last take would run a second loop from its start time.
                recording = true;
                handler.removeCallbacks(timerTask);
                recordStartTime = 0;
                handler.post(timerTask);
                ((QMUIAlphaImageButton) getCachedView(ViewIds.ib_sound_record)).setImageResource(R.mipmap.ic_sound_record_pause);
                ((TextView) getCachedView(ViewIds.tv_sound_record)).setText("停止录音");
            }

            @Override
            public void onStopRecording() {
                recording = false;
                ((QMUIAlphaImageButton) getCachedView(ViewIds.ib_sound_record)).setImageResource(R.mipmap.ic_sound_record_start);
                ((TextView) getCachedView(ViewIds.tv_sound_record)).setText("重新录音");
            }

            // Gets count valid samples; at count 1200 the loop feeds indices 0, 60, …, 1140, which
            // is 20 points, to the WaveView.
            @Override
            public void onRecordData(short[] data, int count) {
                // 每 60 个采样取一个点绘制波形
                for (int i = 0; i < count; i += 60) {
                    ((WaveView) getCachedView(ViewIds.wave_view)).addData(data[i]);
                }
            }

            @Override
            public void onFileSaveSuccess(String path) {
                recordState = 2;
                // Exports the recordPath field, which toggleRecording set for this take, not the
                // path argument.
                AudioExporter.exportAudio(SoundRecordActivity.this, recordPath);
                Toast.makeText(SoundRecordActivity.this, "录音已保存！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFileSaveFailed(String error) {
                recordState = 1;
                // A failed take is removed from the media store and disk, but recordPath still
                // names it, so the next start tries the deletion again.
                AudioScanner.removeFromMediaStore(SoundRecordActivity.this, recordPath);
                FileDeleter.delete(recordPath);
                Toast.makeText(SoundRecordActivity.this, "录音保存失败！", Toast.LENGTH_SHORT).show();
            }
        };
        return recordCallback;
    }

    /**
     * Starts a new take; while recording, a tap only goes to stop().
     */
    private void toggleRecording() {
        // Checked before everything else, so without permissions even a running take cannot be
        // stopped from here.
        if (!permitted) {
            QMUIDialog.MessageDialogBuilder permissionDialog = new QMUIDialog.MessageDialogBuilder(this);
            permissionDialog.setMessage("您未授予相关权限，录音无法使用！");
            permissionDialog.addAction("确定", PermissionDeniedDismissListener.INSTANCE);
            permissionDialog.show();
            return;
        }
        if (recording) {
            // Only requests the stop; the recording flag and button change in onStopRecording.
            recorder.stop();
            return;
        }
        // Each new take replaces the previous one's file, so confirm never acts on an older take.
        boolean isEmpty = recordPath == null || recordPath.length() == 0;
        if (!isEmpty) {
            AudioScanner.removeFromMediaStore(this, recordPath);
            FileDeleter.delete(recordPath);
        }
        // Confirm shows the not-started dialog until this take's save callback sets the state.
        recordState = 0;
        recordPath = App.getInstance().getMusicPath() + "/record_" + AudioExporter.getTimeString() + ".wav";

        recorder.setRecordFilePath(recordPath);
        recorder.setRecordConfig(recordConfig);
        // The largest int, so the recorder's own time limit does not cut a take short in practice.
        recorder.setMaxRecordTime(Integer.MAX_VALUE);
        recorder.setVolumeInterval(200);
        // A fresh listener for each take, bound to this activity.
        recorder.setStatusListener(createRecordCallback());
        recorder.start();
    }

    // Leaving while a take goes stops it, and its timer with it.
    @Override
    protected void onDestroy() {
        // Cancels a pending tick so no clock update runs after the activity is gone.
        handler.removeCallbacks(timerTask);
        if (recording) {
            recorder.stop();
        }
        super.onDestroy();
    }

    /**
     * State 2 posts the sound-record event, sets RESULT_OK and finishes; state 1 shows the
     * save-failed dialog; 0 or any other value shows the not-started dialog.
     */
    private void onConfirmButtonClick() {
        QMUIDialog.MessageDialogBuilder builder;
        QMUIDialogAction.ActionListener listener;
        switch (recordState) {
            case 1:
                builder = new QMUIDialog.MessageDialogBuilder(this);
                builder.setMessage("录音保存失败，无法进行确认操作！");
                listener = SaveFailedDismissListener.INSTANCE;
                break;
            case 2:
                EventBus.getDefault().post(MessageEvent.soundRecordTurnEvent());
                setResult(RESULT_OK);
                finish();
                return;

            default:
                builder = new QMUIDialog.MessageDialogBuilder(this);
                builder.setMessage("录音未开始或结束！");
                listener = NotStartedDismissListener.INSTANCE;
                break;
        }
        builder.addAction("确定", listener);
        builder.show();
    }
}
