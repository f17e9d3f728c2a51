package com.telrovik.trans.text;

import android.view.View;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Test speech made by ffmpeg's flite voice (a WAV file, or the microphone's input), and what a dialog shows. */
public final class Speech {

    private Speech() {
    }

    private static byte[] ffmpeg(String words, String rate, String format, String out) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "flite=text='" + words + "':voice=slt", "-ac", "1", "-ar", rate, "-f", format, out)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] bytes = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed");
        }
        return bytes;
    }

    public static File wav(String words, File file) throws Exception {
        ffmpeg(words, "16000", "wav", file.getPath());
        return file;
    }

    /** The microphone hears the words (22050 Hz), then silence; counts the samples read after the words. */
    public static AtomicInteger feedMicrophone(String words) throws Exception {
        byte[] raw = ffmpeg(words, "22050", "s16le", "-");
        short[] pcm = new short[raw.length / 2];
        ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        AtomicInteger read = new AtomicInteger(-pcm.length);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int from = Math.min(read.getAndAdd(size) + pcm.length, pcm.length);
                int n = Math.min(size, pcm.length - from);
                System.arraycopy(pcm, from, data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (short) 0);
                return size;
            }
        });
        return read;
    }

    public static boolean dialogShows(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
