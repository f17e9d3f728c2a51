/*
 * Starts the app under Robolectric the way a launcher would, and reports its first screen. The
 * test server is started first so app requests reach it. The LAUNCHER activity is then resolved
 * through the package manager and driven through setup, and the main looper is idled so posted
 * work runs. Visible texts of the activity window and of any showing dialog are printed, a PNG is
 * written in native graphics mode, and the server is stopped in the finally block whatever fails.
 */
package com.telrovik.trans.text;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StandInServer;

/**
 * The start command (README): launches the manifest's LAUNCHER activity by its intent, with the stand-in
 * server running, and prints what the first screen shows. Not a test of the default run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // startServer also sets telrovik.server, which HttpInitializer reads on each request.
        StandInServer server = TestUtil.startServer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // Takes the first match; a manifest without a LAUNCHER activity makes get(0) throw.
            String name = found.get(0).activityInfo.name;
            // Makes the intent explicit, so the activity receives its component together with the
            // launcher action and category.
            intent.setClassName(RuntimeEnvironment.getApplication(), name);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
            // Runs tasks posted during startup, such as dialogs shown from a posted runnable,
            // before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + name + " ==");
            printTexts(activity.getWindow().getDecorView());
            // The latest dialog may already have been dismissed, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getName() + " ==");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Only native graphics mode renders real pixels; in other modes the bitmap step is
            // skipped.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                // The root must have been laid out, since a zero width or height makes
                // createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory the tests run in.
                File out = new File("target/screens/first-screen.png");
                out.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("PNG: " + out.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Skipping INVISIBLE and GONE views also skips their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed; output follows depth-first, child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
