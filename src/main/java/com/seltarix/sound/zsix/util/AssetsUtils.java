/*
 * Copies files from the app's bundled assets to the file system. copyFilesFromAssets walks an
 * asset folder recursively and hands each file to copyAsset, which streams it to disk. copyFile
 * does the same for one known file and reports whether it worked. Both use App's context when none
 * is supplied.
 */
package com.seltarix.sound.zsix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.seltarix.sound.zsix.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /**
     * Copies an asset folder's files into the folder destPath (created when missing), or a single
     * asset file to exactly destPath. Sub-folders are copied the same way into sub-folders.
     */
    public static void copyFilesFromAssets(Context context, String assetPath, String destPath) {
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(destPath)) {
            return;
        }
        Context ctx = context != null ? context : App.getContext();
        AssetManager assets = ctx.getAssets();
        try {
            // AssetManager.list returns a folder's children and an empty array for a file, and
            // that is how folders and files are told apart here. An empty asset folder therefore
            // goes to copyAsset, fails to open, and the error is only logged.
            String[] names = assets.list(assetPath);
            if (names != null && names.length > 0) {
                FileUtils.createFolder(destPath);
                for (String name : names) {
                    // Each child is copied in its own call with its own catch, so one failing file
                    // does not stop its siblings.
                    copyFilesFromAssets(ctx, assetPath + "/" + name, destPath + "/" + name);
                }
            } else {
                copyAsset(assets, assetPath, destPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one asset file to destPath; returns whether it succeeded.
     */
    public static boolean copyFile(String assetPath, String destPath) {
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        try {
            copyAsset(App.getContext().getAssets(), assetPath, destPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A failed copy removes what it wrote, so no partial file is left at destPath.
     */
    private static void copyAsset(AssetManager assets, String assetPath, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // If opening the asset fails, nothing has been created at destPath yet.
        try (InputStream in = assets.open(assetPath)) {
            // FileOutputStream replaces any existing file at destPath. Its catch runs after the
            // stream has been closed, so the delete acts on a closed file.
            try (OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                dest.delete();
                throw e;
            }
        }
    }
}
