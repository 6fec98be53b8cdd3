// Small stand-in for XXPermissions (com.hjq.permissions), which no registry here serves:
// a headless fragment that asks the system for the permissions, answers the callback and leaves.
package com.hjq.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private List<String> mPermissions;
    private OnPermissionCallback mCallback;

    private final ActivityResultLauncher<String[]> mRuntimeLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> answer());
    private final ActivityResultLauncher<Intent> mSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> requestRuntime());

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPermissions == null) {
            // Recreated by the system: the request it belonged to is gone.
            leave();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && mPermissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && !XXPermissions.isGranted(requireContext(), Permission.MANAGE_EXTERNAL_STORAGE)) {
            try {
                mSettingsLauncher.launch(XXPermissions.manageStorageIntent(requireContext()));
                return;
            } catch (ActivityNotFoundException ignored) {
                // no such settings page: ask for the rest
            }
        }
        requestRuntime();
    }

    /** The runtime permissions still missing; all-files access is asked on its page from R on. */
    private void requestRuntime() {
        List<String> missing = new ArrayList<>();
        for (String permission : runtimePermissions()) {
            if (!XXPermissions.isGranted(requireContext(), permission) && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            answer();
        } else {
            mRuntimeLauncher.launch(missing.toArray(new String[0]));
        }
    }

    private List<String> runtimePermissions() {
        List<String> list = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                list.add(permission);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                list.add(Permission.READ_EXTERNAL_STORAGE);
                list.add(Permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return list;
    }

    private void answer() {
        FragmentActivity activity = requireActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            String asked = Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? Permission.WRITE_EXTERNAL_STORAGE : null)
                    : permission;
            // Denied and no rationale to show after asking: the system will not ask again.
            if (asked != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, asked)) {
                never = true;
            }
        }
        OnPermissionCallback callback = mCallback;
        leave();
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    private void leave() {
        mCallback = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
