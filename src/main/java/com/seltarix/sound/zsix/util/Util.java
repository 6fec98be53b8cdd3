/*
 * Static helpers: reading text assets through the application context, sharing a file through the
 * system chooser, a bounded random integer and a ratio rounded to two decimals. The asset readers
 * do not throw on read errors; they log the exception and return whatever was read so far.
 */
package com.seltarix.sound.zsix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.seltarix.sound.zsix.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class Util {

    /**
     * Reads an asset as one string with line breaks removed. If the asset is missing or
     * unreadable, the text read so far is returned, possibly empty. The asset is closed either way.
     */
    public static String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                App.getContext().getAssets().open(fileName)))) {
            String line;
            // readLine drops line terminators, so the lines are joined directly; "a\nb" becomes
            // "ab".
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void shareFile(Context context, String path) {
        final File file = new File(path);
        if (!file.exists()) {
            // Shows a short toast and returns without opening the chooser when no file exists at
            // the path.
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        //设置分享文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配7.0或以上的系统
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.npbgso.eaezdsc.hqevyba.fileprovider", file));
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below API 24 a plain file URI is passed instead.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        // The MIME type is always an .xlsx spreadsheet, whatever the file actually is.
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // setFlags replaces all flags, dropping the read grant added above, and the next line adds
        // it back, so these two lines must stay in this order; NEW_TASK lets a non-Activity
        // context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }

    //获取一个[min, max)之间的随机数
    public static int getRandomInt(int min, int max) {
        // For (3, 7), nextInt(4) yields 0 to 3, so the result is 3 to 6; max must be greater than
        // min, because nextInt throws IllegalArgumentException for a range of zero or less.
        int range = max - min;
        Random random = new Random();
        return random.nextInt(range) + min;
    }

    public static double getScore(double molecular, double denominator) {
        // Converting through Double.toString keeps the short decimal form, so 0.1 stays 0.1 rather
        // than its long binary expansion.
        BigDecimal m = new BigDecimal(Double.toString(molecular));
        BigDecimal d = new BigDecimal(Double.toString(denominator));
        // Two decimals, with halves rounded away from zero: 2/3 gives 0.67 and 0.125 gives 0.13; a
        // zero denominator throws ArithmeticException.
        return m.divide(d, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getStringFromAssets(String fileName) {
        // Gives the same result as getJson, but catches any exception rather than only
        // IOException.
        StringBuffer buffer = new StringBuffer();
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(App.getContext().getAssets().open(fileName)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return buffer.toString();
    }

    public static ArrayList<String> getStringListFromAssets(String fileName) {
        ArrayList<String> result = new ArrayList<>();
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(App.getContext().getAssets().open(fileName)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // One entry per line, without terminators; an empty line becomes an empty string.
                result.add(line);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
