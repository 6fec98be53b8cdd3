/*
 * Small file helpers built on java.io.File: creating folders, building names, reading suffixes,
 * deleting, renaming, and sharing a file with other apps through a FileProvider content URI. Each
 * returns a neutral result (false, "", null or a toast) on an empty path instead of throwing.
 */
package com.seltarix.sound.zsix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    /**
     * Creates the folder with its parents; returns whether it exists afterwards.
     */
    public static boolean createFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The result of mkdirs is not used. Checking afterwards also returns true for a folder
        // made elsewhere in the meantime, and false when a plain file already occupies the path.
        return file.exists() && file.isDirectory();
    }

    /**
     * A file name without folder or extension, e.g. "20240101120000123_4821".
     */
    public static String getRandomFileName() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // nextInt(9000) + 1000 gives 1000 to 9999, so two names made in the same millisecond will
        // usually still differ.
        return time + "_" + (new Random().nextInt(9000) + 1000);
    }

    /**
     * The extension with its dot, e.g. ".mp3"; "" when the name has none.
     */
    public static String getSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only the last path part is examined, so a dot in a folder name is ignored: "a.b/c" gives
        // "", "x.tar.gz" gives ".gz", and ".nomedia" gives itself.
        String fileName = new File(name).getName();
        int index = fileName.lastIndexOf(".");
        return index < 0 ? "" : fileName.substring(index);
    }

    public static boolean delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is missing and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Renames (moves) the file; returns the new file, or null when the source is missing, the
     * target exists already or the rename fails.
     */
    public static File renameFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return null;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!oldFile.exists()) {
            return null;
        }
        // The same path counts as success and leaves the file untouched. Otherwise, the exists
        // check below keeps renameTo from being asked to replace a file.
        if (oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
            return oldFile;
        }
        if (newFile.exists()) {
            return null;
        }
        return oldFile.renameTo(newFile) ? newFile : null;
    }

    /**
     * 分享音频文件
     */
    public static void shareFile(Context context, String path) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider shares.
        Uri uri = FileProvider.getUriForFile(context, "com.npbgso.eaezdsc.hqevyba.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享文件");
        // The read grant is also set on the chooser, because the chooser is the intent that is
        // actually started.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
