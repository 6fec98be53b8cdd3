/*
 * Drives the memo screens under Robolectric, checking three things: the intent extras each action
 * launches, the rows the lists show, and the rows LitePal stores. Memos are written straight to
 * the database, and each screen is opened through its own start helper. setUp must run first: it
 * turns networking off, grants storage and writes a 2.5 s clip that every memo points at. Playback
 * is checked through the shadow MediaPlayer with its duration fixed at 2500 ms.
 */
package com.seltarix.sound.zsix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.quexin.pickmedialib.MediaModel;
import com.seltarix.sound.zsix.activity.AllActivity;
import com.seltarix.sound.zsix.activity.LogActivity;
import com.seltarix.sound.zsix.activity.PlayAudioActivity;
import com.seltarix.sound.zsix.activity.VoiceActivity;
import com.seltarix.sound.zsix.entity.LogModel;
import com.seltarix.sound.zsix.fragment.LogFrament;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.seltarix.sound.zsix.TestSupport.click;
import static com.seltarix.sound.zsix.ScreenSteps.dialogTexts;
import static com.seltarix.sound.zsix.ScreenSteps.open;
import static com.seltarix.sound.zsix.ScreenSteps.started;
import static com.seltarix.sound.zsix.ScreenSteps.tapRow;
import static com.seltarix.sound.zsix.TestSupport.idle;
import static com.seltarix.sound.zsix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memo hub, a new memo, the memo list and search, playing a memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    /**
     * The one audio file every memo row and every pick in a test uses; setUp writes it again for
     * each test.
     */
    private File clip;

    @Before
    public void setUp() {
        TestSupport.offline();
        TestSupport.grantStorage();
        clip = TestSupport.clip(new File(TestSupport.musicDir(), "memo"), "talk.mp3", 2.5);
    }

    /**
     * Saves a row pointing at the shared clip. Type 0 rows appear in list1 of the hub page and
     * type 1 rows in list2, as the first test asserts.
     */
    private LogModel memo(String title, int type) {
        LogModel model = new LogModel();
        model.setTitle(title);
        model.setPath(clip.getAbsolutePath());
        model.setDate("2024/05/06 —— 10:00:00");
        model.setType(type);
        model.save();
        return model;
    }

    /**
     * The type goes in as a string because it is bound into the type=? placeholder of the query.
     */
    private static List<LogModel> memos(String type) {
        return LitePal.where("type=?", type).find(LogModel.class);
    }

    @Test
    public void memoHubListsSearchesCreatesOpensDeletesAndPicksAVoice() {
        memo("晨会", 0);
        memo("变声", 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUITabSegment) main.findViewById(R.id.tabs)).selectTab(5);
        // Idling after choosing tab 5 lets the memo page attach, so the loop below can find it
        // among the fragments.
        idle();
        // If no LogFrament is attached, page stays null and the next line throws a
        // NullPointerException.
        LogFrament page = null;
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof LogFrament) page = (LogFrament) f;
        }
        RecyclerView list1 = page.getView().findViewById(R.id.list1);
        RecyclerView list2 = page.getView().findViewById(R.id.list2);
        assertTrue(texts(list1).contains("晨会"));
        assertFalse(texts(list1).contains("变声"));
        assertTrue(texts(list2).contains("变声"));

        // Searching while the box is empty only shows a prompt dialog and starts no screen.
        click(page.getView().findViewById(R.id.search));
        assertTrue(dialogTexts().contains("请输入备忘录标题"));
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) page.getView().findViewById(R.id.et_find)).setText(" 晨会 ");
        // The title is typed with surrounding spaces but arrives trimmed. Type 2 tells the list
        // screen to search by title instead of listing a type.
        click(page.getView().findViewById(R.id.search));
        Intent search = started(main, AllActivity.class);
        assertEquals(2, search.getIntExtra("type", -1));
        assertEquals("晨会", search.getStringExtra("title"));

        click(page.getView().findViewById(R.id.qib_create));
        // The create button opens the editor for type 0 memos.
        assertEquals(0, started(main, LogActivity.class).getIntExtra("type", -1));

        // Tapping a row passes the whole LogModel to the player screen as a serializable extra.
        tapRow(list1, 0);
        assertEquals("晨会", ((LogModel) started(main, PlayAudioActivity.class)
                .getSerializableExtra("model")).getTitle());

        // A long press asks for confirmation first. Confirming deletes only the type 0 row, and
        // the type 1 memo remains in the database.
        list1.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        assertTrue(dialogTexts().contains("确定要删除备忘记录吗？"));
        click(TestSupport.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        assertTrue(memos("0").isEmpty());
        assertEquals(1, memos("1").size());
        assertFalse(texts(list1).contains("晨会"));

        // The entry at position 2 of the voice-change list opens the picker. The picked clip then
        // goes to VoiceActivity as its Model extra, with type 3.
        tapRow(page.getView().findViewById(R.id.rv_change), 2);
        ScreenSteps.pick(main, clip);
        Intent voice = started(main, VoiceActivity.class);
        assertEquals(clip.getAbsolutePath(), ((MediaModel) voice.getParcelableExtra("Model")).getPath());
        assertEquals(3, voice.getIntExtra("type", -1));
    }

    @Test
    public void newMemoNeedsTitleAndAudioThenSavesARow() {
        Activity host = ScreenSteps.host();
        LogActivity.showDetail(host, 0);
        LogActivity log = open(host, LogActivity.class);
        ((EditText) log.findViewById(R.id.title)).setText("周会");
        // Saving with only a title filled shows a prompt, stores nothing and leaves the screen
        // open.
        click(log.findViewById(R.id.top_bar_right_image));
        assertTrue(dialogTexts().contains("请添加标题和音频"));
        assertTrue(LitePal.findAll(LogModel.class).isEmpty());
        assertFalse(log.isFinishing());

        click(log.findViewById(R.id.ll_music));
        ScreenSteps.pickOnScreen(log, clip);
        // After picking, the screen shows the clip's file name as its title.
        assertEquals(clip.getName(), ((TextView) log.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) log.findViewById(R.id.content)).setText("议题");
        // With title and audio set, one row is stored with the type given to showDetail (0) and
        // the screen finishes.
        click(log.findViewById(R.id.top_bar_right_image));
        List<LogModel> rows = LitePal.findAll(LogModel.class);
        assertEquals(1, rows.size());
        assertEquals("周会", rows.get(0).getTitle());
        assertEquals("议题", rows.get(0).getContent());
        assertEquals(clip.getAbsolutePath(), rows.get(0).getPath());
        assertEquals(0, rows.get(0).getType());
        assertTrue(log.isFinishing());
    }

    @Test
    public void memoListShowsATypeOrTheTitleSearched() {
        memo("晨会", 0);
        memo("周报", 0);
        memo("变声", 1);
        Activity host = ScreenSteps.host();
        // Type 0 lists every memo of that type and leaves out the type 1 memo.
        AllActivity.start(host, 0, "全部");
        List<String> all = texts(open(host, AllActivity.class).findViewById(R.id.list));
        assertTrue(all.contains("晨会") && all.contains("周报"));
        assertFalse(all.contains("变声"));

        // Type 2 with a title shows only memos with that title; tapping the match opens it in the
        // player.
        AllActivity.start(host, 2, "周报");
        AllActivity found = open(host, AllActivity.class);
        RecyclerView list = found.findViewById(R.id.list);
        assertTrue(texts(list).contains("周报"));
        assertFalse(texts(list).contains("晨会"));
        tapRow(list, 0);
        assertEquals("周报", ((LogModel) started(found, PlayAudioActivity.class)
                .getSerializableExtra("model")).getTitle());
    }

    @Test
    public void playingAMemoShowsItsProgressAndTotalTime() throws Exception {
        // Every source reports 2500 ms, which floors to 00:02 for the total time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Keeps the shadow of whichever player the screen creates, so its state can be read later.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(shadow));
        Activity host = ScreenSteps.host();
        PlayAudioActivity.showDetail(host, memo("晨会", 0));
        ActivityController<PlayAudioActivity> controller =
                Robolectric.buildActivity(PlayAudioActivity.class, started(host, PlayAudioActivity.class)).setup();
        PlayAudioActivity play = controller.get();
        idle();
        assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), player.get().getDataSource());
        assertTrue(player.get().isReallyPlaying());

        // Advancing the main looper 1200 ms moves playback past one second. The progress text is
        // then polled until it reads 00:01.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        TestSupport.waitFor(() -> "00:01".contentEquals(((TextView) play.findViewById(R.id.progress)).getText()));
        assertEquals("00:02", ((TextView) play.findViewById(R.id.total)).getText().toString());

        // The play/pause button pauses the running player.
        click(play.findViewById(R.id.playorpause));
        assertFalse(player.get().isReallyPlaying());

        // A drag of the bar moves playback there; at the end the button offers play again.
        SeekBar bar = play.findViewById(R.id.seekbar);
        // The listener is called by hand in the order a real drag produces: start tracking, a user
        // progress change to 2000, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        drag.onProgressChanged(bar, 2000, true);
        drag.onStopTrackingTouch(bar);
        idle();
        // Playback now sits at 2000 ms. Resuming and running 600 ms passes the 2500 ms end, so the
        // player completes and the button shows the play icon again.
        assertEquals(2000, player.get().getCurrentPositionRaw());
        click(play.findViewById(R.id.playorpause));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.get().getState());
        assertEquals(R.mipmap.icon_bofang, shadowOf(((ImageButton) play.findViewById(R.id.playorpause))
                .getDrawable()).getCreatedFromResId());
        // Tearing the screen down releases its player, leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
    }
}
