// Stand-in for the recorder library's recorder: captures through android.media.AudioRecord into a WAV file.
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One shared recorder: set the path, config, max time (ms), read interval (ms) and listener, then start() starts a
 * take on a background thread and stop() ends it. Callbacks arrive on the main looper.
 */
public class IdealRecorder {
    private static IdealRecorder instance;
    private static Context appContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private RecordConfig config;
    private int maxTime = Integer.MAX_VALUE;
    private int interval = 200;
    private StatusListener listener;
    private Take current;

    /** Audio source, sample rate, channel mask and encoding as android.media.AudioRecord takes them. */
    public static class RecordConfig {
        final int source;
        final int rate;
        final int channels;
        final int format;

        public RecordConfig(int source, int rate, int channels, int format) {
            this.source = source;
            this.rate = rate;
            this.channels = channels;
            this.format = format;
        }
    }

    public static synchronized IdealRecorder getInstance() {
        if (instance == null) {
            instance = new IdealRecorder();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        getInstance();
    }

    public void setRecordFilePath(String path) {
        this.path = path;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setMaxRecordTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setVolumeInterval(int interval) {
        this.interval = interval;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (current != null && !current.stopped) {
            return;
        }
        current = new Take(path, config, maxTime, interval, listener);
        new Thread(current, "recorder").start();
    }

    public synchronized void stop() {
        if (current != null) {
            current.stopped = true;
        }
    }

    private final class Take implements Runnable {
        private final String path;
        private final RecordConfig config;
        private final int maxTime;
        private final int interval;
        private final StatusListener listener;
        volatile boolean stopped;

        Take(String path, RecordConfig config, int maxTime, int interval, StatusListener listener) {
            this.path = path;
            this.config = config;
            this.maxTime = maxTime;
            this.interval = interval;
            this.listener = listener;
        }

        private void post(Runnable r) {
            if (listener != null) {
                mainHandler.post(r);
            }
        }

        private void fail(String msg) {
            stopped = true;
            post(() -> listener.onFileSaveFailed(msg));
        }

        @Override
        public void run() {
            int channels = config.channels == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            boolean eightBit = config.format == AudioFormat.ENCODING_PCM_8BIT;
            int bytesPerSample = eightBit ? 1 : 2;
            int chunk = Math.max(config.rate * channels * Math.max(interval, 10) / 1000, channels);
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(config.rate, config.channels, config.format),
                    chunk * bytesPerSample * 2);
            AudioRecord record;
            try {
                record = new AudioRecord(config.source, config.rate, config.channels, config.format, bufferSize);
            } catch (RuntimeException e) {
                fail("录音器初始化失败：" + e.getMessage());
                return;
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                fail("录音器初始化失败");
                return;
            }
            boolean started = false;
            try (RandomAccessFile out = openWav()) {
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("录音无法开始");
                }
                started = true;
                post(() -> listener.onStartRecording());
                long limit = (long) maxTime * config.rate * channels / 1000;
                long written = 0;
                long startTime = SystemClock.elapsedRealtime();
                short[] samples = new short[chunk];
                byte[] bytes = new byte[chunk * bytesPerSample];
                while (!stopped && written < limit) {
                    int want = (int) Math.min(chunk, limit - written);
                    int n;
                    if (eightBit) {
                        n = record.read(bytes, 0, want);
                        for (int i = 0; i < n; i++) {
                            samples[i] = (short) (((bytes[i] & 0xff) - 128) << 8);
                        }
                    } else {
                        n = record.read(samples, 0, want);
                        for (int i = 0; i < n; i++) {
                            bytes[2 * i] = (byte) samples[i];
                            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                        }
                    }
                    if (n < 0) {
                        throw new IOException("录音读取失败：" + n);
                    }
                    out.write(bytes, 0, n * bytesPerSample);
                    written += n;
                    final short[] data = new short[n];
                    System.arraycopy(samples, 0, data, 0, n);
                    final int count = n;
                    post(() -> listener.onRecordData(data, count));
                    // A device blocks in read() until the samples exist; where read() returns at once the take
                    // is held to the clock, so the file matches the time recorded.
                    long due = startTime + written * 1000 / ((long) config.rate * channels);
                    long wait = due - SystemClock.elapsedRealtime();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
                writeHeader(out, channels, bytesPerSample, written * bytesPerSample);
            } catch (IOException | InterruptedException | RuntimeException e) {
                record.stop();
                record.release();
                if (started) {
                    post(() -> listener.onStopRecording());
                }
                fail(e.getMessage() == null ? e.toString() : e.getMessage());
                return;
            }
            record.stop();
            record.release();
            stopped = true;
            post(() -> listener.onStopRecording());
            post(() -> listener.onFileSaveSuccess(path));
        }

        private RandomAccessFile openWav() throws IOException {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录：" + dir);
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            return out;
        }

        /** The 44-byte RIFF/WAVE header of PCM data, written once the data length is known. */
        private void writeHeader(RandomAccessFile out, int channels, int bytesPerSample, long dataLength)
                throws IOException {
            int byteRate = config.rate * channels * bytesPerSample;
            out.seek(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(config.rate));
            out.writeInt(Integer.reverseBytes(byteRate));
            out.writeShort(Short.reverseBytes((short) (channels * bytesPerSample)));
            out.writeShort(Short.reverseBytes((short) (bytesPerSample * 8)));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataLength));
        }
    }
}
