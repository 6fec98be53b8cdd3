// Small stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// checks and requests runtime permissions through the platform (a headless fragment of the
// activity asks; "all files access" goes through its settings page) and opens the app's settings.
package com.hjq.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {

    /** The request code of the settings page; BaseActivity/BaseFragment treat it as the return from settings. */
    public static final int REQUEST_CODE = 1025;

    private static boolean sScopedStorage;

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * The flag is only stored, and nothing in this stub reads it; the library uses it when it
     * checks a storage request against the app's manifest.
     */
    public static void setScopedStorage(boolean scopedStorage) {
        sScopedStorage = scopedStorage;
    }

    public static XXPermissions with(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("XXPermissions needs a FragmentActivity");
        }
        return new XXPermissions((FragmentActivity) activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        return this;
    }

    /** Answers at once when everything is granted, else after the user has answered the system. */
    public void request(OnPermissionCallback callback) {
        // No manifest check is made here; the library, in its debug check mode, throws when a
        // requested permission is not declared in the manifest.
        List<String> permissions = new ArrayList<>(mPermissions);
        if (isGranted(mActivity, permissions.toArray(new String[0]))) {
            if (callback != null) {
                callback.onGranted(permissions, true);
            }
            return;
        }
        PermissionFragment.request(mActivity, permissions, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The File form asks the same app-op as the no-argument one, which needs a mounted primary volume.
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            return isGranted(context, Permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Activity activity, String... permissions) {
        startPermissionActivity(activity, asList(permissions));
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        try {
            activity.startActivityForResult(settingsIntent(activity, permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(detailsIntent(activity), REQUEST_CODE);
        }
    }

    public static void startPermissionActivity(Fragment fragment, String... permissions) {
        startPermissionActivity(fragment, asList(permissions));
    }

    @SuppressWarnings("deprecation")
    public static void startPermissionActivity(Fragment fragment, List<String> permissions) {
        Context context = fragment.requireContext();
        try {
            fragment.startActivityForResult(settingsIntent(context, permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(detailsIntent(context), REQUEST_CODE);
        }
    }

    private static List<String> asList(String... permissions) {
        return permissions == null ? Collections.emptyList() : Arrays.asList(permissions);
    }

    /** The "all files access" page when that is the only permission asked for, else the app's details page. */
    private static Intent settingsIntent(Context context, List<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions != null && permissions.size() == 1
                && Permission.MANAGE_EXTERNAL_STORAGE.equals(permissions.get(0))) {
            Intent intent = manageStorageIntent(context);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }
        return detailsIntent(context);
    }

    static Intent detailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    static Intent manageStorageIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
