package com.telrovik.trans.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.core.AdConfig;
import com.telrovik.trans.text.core.BaseAdActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Shared by the tests: the stand-in server, the state reset after a test, the main looper, media made by ffmpeg, views. */
public final class TestUtil {
    private static StandInServer server;

    private TestUtil() {
    }

    /** Starts the stand-in server on a free port and points the app's server setting at it. */
    public static StandInServer startServer() throws IOException {
        server = StandInServer.start(0);
        System.setProperty("telrovik.server", server.baseUrl());
        return server;
    }

    /** After a test: stops the server started last, clears the server settings, sets the ad settings as the app starts. */
    public static void reset() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("telrovik.server");
        System.clearProperty("telrovik.server.data");
        AdConfig.setChannel("1");
        AdConfig.setFeedCodeId("");
        AdConfig.adsBlocked = false;
        AdConfig.adMode = 1;
        BaseAdActivity.rewardPromptEnabled = true;
        BaseAdActivity.currentAdActivity = null;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.adIntervalMillis = 3600000;
    }

    /** Runs the main looper (its clock moving on) until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The command's output, its errors included; fails unless it exits 0. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** The file, made by ffmpeg from the arguments split at spaces, then the whole ones (those with spaces). */
    public static File ffmpeg(File file, String arguments, String... whole) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(("ffmpeg -v error -y " + arguments).split(" ")));
        Collections.addAll(command, whole);
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** ffprobe's values of the entries, one a line. */
    public static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    /** A 400x100 white PNG with the text printed in black (blank when the text is empty). */
    public static File picture(String text) throws Exception {
        return ffmpeg(File.createTempFile("picture", ".png"), "-f lavfi -i color=white:s=400x100 -frames:v 1 -vf",
                text.isEmpty() ? "null" : "drawtext=text='" + text + "':fontsize=48:x=20:y=25");
    }

    public static File only(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    /** The first TextView (or Button) under root showing the text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Clicks the view showing the text or its clickable parent. */
    public static void click(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static void drag(View handle, float dx) {
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, 10, 0));
        idle();
    }

    public static void layout(RecyclerView list) {
        int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1080, 1080);
    }

    /** The item row (type 0, not the empty layout) once laid out, after the scan. */
    public static View row(RecyclerView list, int position) {
        idleUntil(() -> {
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.getItemViewType() == 0;
        }, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sets the app op that stands for all-files access (MANAGE_EXTERNAL_STORAGE). */
    public static void allFilesAccess(int mode) {
        App app = App.getInstance();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }
}
