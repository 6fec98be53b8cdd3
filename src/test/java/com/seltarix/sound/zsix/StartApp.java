/*
 * Runs the app, or one chosen activity, under Robolectric as a manual look rather than a check: it
 * builds the start intent from system properties, follows the chain of screens each activity
 * starts, taps the privacy dialog's agree button on the way, then prints the texts of the last
 * screen and its dialog and saves a picture of both. Each screen is made visible so it is laid out
 * and can be drawn, and settle runs its looper before the next hop is read.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quexin.pickmedialib.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher would (or any activity given by
 * -Dactivity=), follows the screens it opens, taps "同意" on the privacy dialog, prints the
 * visible texts and writes target/screen-<Activity>.png. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host plays no media: every source it is given counts as a 10 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // With no -Dactivity the launcher entry is resolved from the manifest; a value starting
        // with a dot is taken as relative to the app package, so .activity.AboutActivity becomes
        // com.seltarix.sound.zsix.activity.AboutActivity.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(App.getContext().getPackageName());
            android.content.pm.ActivityInfo info = App.getContext().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            intent.setClassName(info.packageName, info.name);
        } else {
            intent = new Intent(App.getContext(), Class.forName(name.startsWith(".")
                    ? "com.seltarix.sound.zsix" + name : name));
        }
        // -Dextras="type=i:1;title=s:text;Model=m:/path/file.mp3" (i int, s String, b boolean, m MediaModel of a file)
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (pair.isEmpty()) continue;
            // The key comes before the first '=', the kind between it and the first ':', the value
            // after; so type=i:1 gives key type, kind i and value 1, a path value may hold further
            // colons, and any kind but i, b or m is put as a String.
            String key = pair.substring(0, pair.indexOf('='));
            String kind = pair.substring(pair.indexOf('=') + 1, pair.indexOf(':'));
            String value = pair.substring(pair.indexOf(':') + 1);
            if (kind.equals("i")) intent.putExtra(key, Integer.parseInt(value));
            else if (kind.equals("b")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (kind.equals("m")) {
                MediaModel model = new MediaModel();
                model.setPath(value);
                model.setName(new File(value).getName());
                intent.putExtra(key, model);
            } else intent.putExtra(key, value);
        }
        Activity activity = null;
        // Follows at most six starts and stops early when a screen starts nothing, so a chain of
        // screens that keep opening others still ends.
        for (int hop = 0; intent != null && hop < 6; hop++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // -Dagree=false leaves the dialog open for the picture; the button is found by its
            // text alone.
            if (dialog != null && dialog.isShowing() && Boolean.parseBoolean(System.getProperty("agree", "true"))) {
                View agree = TestSupport.findText(dialog.getWindow().getDecorView(), "同意");
                if (agree != null) {
                    System.out.println("tap 同意 on the privacy dialog");
                    agree.performClick();
                    settle();
                }
            }
            // The next hop is the intent this activity started; null ends the loop, leaving
            // activity as the last screen.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The qualifiers make a 720 by 1280 px screen at xhdpi, and visible() has laid out the
        // decor view, so the bitmap takes its size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // The dialog's own window, centred over the screen as the window manager places it.
            View window = dialog.getWindow().getDecorView();
            // For example a 600 px wide dialog on the 720 px wide screen is moved 60 px right
            // before it is drawn.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        // The target folder must already exist, since FileOutputStream does not create it; PNG is
        // lossless, so the quality value has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** Lets the main looper run the posted and delayed work of the screen, with time for network answers. */
    private static void settle() throws InterruptedException {
        // Twenty rounds move the looper clock 10 s in all while giving background threads about 2
        // s of real time.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole; empty texts are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
