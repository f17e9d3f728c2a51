// Stand-in for the runtime-permission library: real checks and requests through the activity result API.
package lib.permission.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * with(owner).permissions(...).callback(cb) asks for what is not yet held and reports to cb.
 * MANAGE_EXTERNAL_STORAGE is held when Environment.isExternalStorageManager (Android 11 and later,
 * that is its app op, or the permission where the op is MODE_DEFAULT; asked for on the
 * all-files-access settings screen), before that when READ and WRITE_EXTERNAL_STORAGE are held
 * (asked for instead).
 */
public class PermissionHelper {
    public static final int REQUEST_CODE_SETTINGS = 1025;
    private static final String TAG = "PermissionHelper";
    private static final String MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    private static final AtomicInteger nextKey = new AtomicInteger();
    private static boolean debugMode;

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionHelper(ComponentActivity activity) {
        this.activity = activity;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper((ComponentActivity) activity);
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment.requireActivity());
    }

    public PermissionHelper permissions(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    /**
     * Asks for the missing permissions (runtime ones first, then all-files access) and reports.
     */
    public void callback(final PermissionCallback callback) {
        final List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            report(callback);
            return;
        }
        final boolean manage = runtime.remove(MANAGE);
        final boolean settings = manage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (manage && !settings) {
            runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (runtime.isEmpty()) {
            launch(new ActivityResultContracts.StartActivityForResult(), manageIntent(activity), result -> report(callback));
            return;
        }
        launch(new ActivityResultContracts.RequestMultiplePermissions(), runtime.toArray(new String[0]), result -> {
            if (settings && !isGranted(activity, MANAGE)) {
                launch(new ActivityResultContracts.StartActivityForResult(), manageIntent(activity), r -> report(callback));
            } else {
                report(callback);
            }
        });
    }

    public static boolean checkPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the screen where the user grants by hand; the activity hears back through
     * onActivityResult with REQUEST_CODE_SETTINGS.
     */
    public static void openAppSettings(Activity activity, String... permissions) {
        activity.startActivityForResult(settingsIntent(activity, permissions), REQUEST_CODE_SETTINGS);
    }

    public static void openAppSettings(Fragment fragment, String... permissions) {
        fragment.startActivityForResult(settingsIntent(fragment.requireContext(), permissions), REQUEST_CODE_SETTINGS);
    }

    private static boolean isGranted(Context context, String permission) {
        if (MANAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent settingsIntent(Context context, String... permissions) {
        for (String permission : permissions) {
            if (MANAGE.equals(permission) && !isGranted(context, MANAGE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return manageIntent(context);
            }
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }

    private static Intent manageIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    private <I, O> void launch(ActivityResultContract<I, O> contract, I input, final ActivityResultCallback<O> callback) {
        final List<ActivityResultLauncher<I>> launcher = new ArrayList<>(1);
        launcher.add(activity.getActivityResultRegistry().register("lib.permission.core#" + nextKey.getAndIncrement(),
                contract, result -> {
                    launcher.get(0).unregister();
                    callback.onActivityResult(result);
                }));
        launcher.get(0).launch(input);
    }

    // onGranted with what is held, then onDenied with what is refused, if anything is.
    private void report(PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !MANAGE.equals(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (debugMode) {
            Log.d(TAG, "granted " + granted + ", denied " + denied);
        }
        callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }
}
