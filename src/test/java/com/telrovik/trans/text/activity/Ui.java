package com.telrovik.trans.text.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.trans.text.TestUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Shared by the activity tests: texts on screen, list rows, media files made by ffmpeg. */
final class Ui {
    // The first TextView (or Button) under root showing the text, or null.
    static TextView findText(View root, String text) {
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

    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    static void layout(RecyclerView list) {
        int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1080, 1080);
    }

    // The item row (type 0, not the empty layout) once laid out, after the scan.
    static View row(RecyclerView list, int position) {
        TestUtil.idleUntil(() -> {
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.getItemViewType() == 0;
        }, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The file, made by ffmpeg from the arguments.
    static File ffmpeg(File file, String args) throws Exception {
        Process ffmpeg = new ProcessBuilder("sh", "-c", "ffmpeg -v error -y " + args + " '" + file + "'").inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    // A 400x100 white PNG with the text printed in black (blank when the text is empty).
    static File picture(String text) throws Exception {
        return ffmpeg(File.createTempFile("picture", ".png"), "-f lavfi -i color=white:s=400x100 -frames:v 1 -vf "
                + (text.isEmpty() ? "null" : "\"drawtext=text='" + text + "':fontsize=48:x=20:y=25\""));
    }
}
