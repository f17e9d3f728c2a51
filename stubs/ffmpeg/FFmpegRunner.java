// Stand-in for the FFmpeg library: runs Debian's /usr/bin/ffmpeg with the command's arguments.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegRunner {
    private static final String TAG = "FFmpegRunner";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Runs ffmpeg with the command's space-separated arguments off the main thread. With a
     * duration (ms) above 0, progress (0..1) is reported from ffmpeg's time= lines.
     */
    public static void execute(String command, int duration, CutProgressListener listener) {
        final List<String> args = new ArrayList<>();
        args.add("/usr/bin/ffmpeg");
        List<String> given = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
        if (!given.isEmpty() && given.get(0).equals("ffmpeg")) {
            given.remove(0);
        }
        args.addAll(given);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            try {
                Process process = new ProcessBuilder(args)
                        .redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                        .start();
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = out.readLine()) != null) {
                        Matcher m = TIME.matcher(line);
                        if (duration > 0 && m.find()) {
                            double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                    + Double.parseDouble(m.group(3))) * 1000;
                            float progress = (float) Math.min(1, ms / duration);
                            main.post(() -> listener.onProgress(progress));
                        }
                        Log.d(TAG, line);
                    }
                }
                ok = process.waitFor() == 0;
            } catch (Exception e) {
                Log.w(TAG, "ffmpeg failed", e);
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            });
        }).start();
    }
}
