/*
 * Tests TextToSpeechActivity against Robolectric's TextToSpeech shadow: the engine's init result
 * sets the Chinese language or shows a tip, and the start button speaks the typed text or warns
 * when the box is empty.
 */
package com.seltarix.sound.zsix;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.seltarix.sound.zsix.activity.TextToSpeechActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TextToSpeechActivity speaks the typed text with Android's TextToSpeech; empty text gives a tip. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private static final String UNSUPPORTED = "TTS暂时不支持这种语音的朗读！";

    @Test
    public void speaksTypedTextAndTipsOnEmptyText() {
        TextToSpeechActivity activity = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's engine never calls the init listener itself: the test reports the engine's start.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // No language has been added yet, so this first init must show the unsupported toast.
        assertTrue(ShadowToast.showedToast(UNSUPPORTED));
        // Clearing the toasts leaves the next check seeing only what the second init shows.
        ShadowToast.reset();
        // An engine with a zh-CN voice (the shadow matches the variant too) answers LANG_COUNTRY_AVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("zh", "CN", "std"));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(ShadowToast.showedToast(UNSUPPORTED));
        assertEquals(Locale.CHINA, tts.getCurrentLanguage());

        TestSupport.click(activity.findViewById(R.id.start));
        // With the box empty nothing is spoken and a dialog asks for text.
        assertNull(tts.getLastSpokenText());
        assertTrue(ToolSteps.dialogTexts().contains("请输入文字内容"));

        ((EditText) activity.findViewById(R.id.et_text)).setText("你好，世界");
        TestSupport.click(activity.findViewById(R.id.start));
        assertEquals("你好，世界", tts.getLastSpokenText());
        // QUEUE_ADD places the text behind any speech already playing rather than cutting it off.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }
}
