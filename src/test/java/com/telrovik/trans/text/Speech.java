/*
 * Builds spoken test audio with ffmpeg's flite source through TestUtil.ffmpeg. wav writes a mono
 * 16 kHz WAV file. feedMicrophone renders the words as raw 16-bit little-endian PCM at 22050 Hz
 * and installs that PCM as Robolectric's AudioRecord source.
 */
package com.telrovik.trans.text;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Test speech made by ffmpeg's flite voice (a WAV file, or the microphone's input). */
public final class Speech {

    private Speech() {
    }

    private static File flite(String words, String rate, String format, File file) throws Exception {
        // The words sit inside single quotes in the filter string; the output is mono, at the
        // given rate and in the given container format.
        return TestUtil.ffmpeg(file, "-f lavfi -i", "flite=text='" + words + "':voice=slt",
                "-ac", "1", "-ar", rate, "-f", format);
    }

    public static File wav(String words, File file) throws Exception {
        return flite(words, "16000", "wav", file);
    }

    /** The microphone hears the words (22050 Hz), then silence; counts the samples read after the words. */
    public static AtomicInteger feedMicrophone(String words) throws Exception {
        byte[] raw = Files.readAllBytes(flite(words, "22050", "s16le", File.createTempFile("speech", ".pcm")).toPath());
        short[] pcm = new short[raw.length / 2];
        // s16le output is little-endian 16-bit, which matches the byte order used here to split
        // raw into shorts.
        ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        // The counter starts at minus the speech length, so it turns positive once all speech has
        // been read and then counts silence samples.
        AtomicInteger read = new AtomicInteger(-pcm.length);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Trace with 1000 samples read 400 at a time: from is 0, then 400, then 800 (200
                // copied, 200 zero-filled), then 1000 with zeros only; the counter reads 200 after
                // the third read and 600 after the fourth.
                int from = Math.min(read.getAndAdd(size) + pcm.length, pcm.length);
                int n = Math.min(size, pcm.length - from);
                System.arraycopy(pcm, from, data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (short) 0);
                // Always reports a full read, whatever the blocking flag says.
                return size;
            }
        });
        return read;
    }
}
