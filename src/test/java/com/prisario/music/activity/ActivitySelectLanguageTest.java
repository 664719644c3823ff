/*
 * Clears the stored language so Settings starts at "follow system", then opens the language screen
 * from its row as an activity started for a result. Choosing "Deutsch" and tapping start stores
 * "de", answers RESULT_OK and finishes the screen. Cycling the settings activity through stop and
 * restart then shows the new name in the row. A new language screen built from the same intent
 * answers RESULT_CANCELED when the saved language is picked again.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.common.MusicPreferences;
import host.AppStart;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectLanguageTest {

    /**
     * Settings > Language (first naming the system language): picking German and tapping start stores it, answers OK, and the row
     * names it on return; picking the saved language again answers nothing.
     */
    @Test
    public void pickedLanguageIsStoredAndShownOnlyChangeAnswersOk() throws Exception {
        FreshProcess.reset();
        // With both the language and the country empty, the row must show the follow-system text
        // that the first assert expects.
        MusicPreferences.getInstance().setLocalLanguage("");
        MusicPreferences.getInstance().setLocalCountry("");
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting setting = controller.get();
        assertTrue(AppStart.shownTexts(setting.findViewById(R.id.preference_select_language))
                .contains(setting.getString(R.string.language_follow_system)));
        setting.findViewById(R.id.preference_select_language).performClick();
        // The row starts the screen for a result, so the intent is read from the for-result record
        // rather than from plain starts.
        Intent intent = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectLanguage.class.getName(), intent.getComponent().getClassName());

        ActivitySelectLanguage language = Robolectric.buildActivity(ActivitySelectLanguage.class, intent).setup().get();
        assertTrue(LockActivityTest.clickText(language.getWindow().getDecorView(), "Deutsch"));
        language.findViewById(R.id.btn_start).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertTrue(language.isFinishing());
        // The screen stores the language code, not the shown name.
        assertEquals("de", MusicPreferences.getInstance().getLocalLanguage());

        // Driving the same settings instance through stop, restart and resume makes it show the
        // stored value again without rebuilding it.
        controller.pause().stop().restart().start().resume();
        assertTrue(AppStart.shownTexts(setting.findViewById(R.id.preference_select_language)).contains("Deutsch"));

        language = Robolectric.buildActivity(ActivitySelectLanguage.class, intent).setup().get();
        assertTrue(LockActivityTest.clickText(language.getWindow().getDecorView(), "Deutsch"));
        language.findViewById(R.id.btn_start).performClick();
        // RESULT_CANCELED is the default result code, so this holds when the screen sets no result
        // because nothing changed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(language).getResultCode());
    }
}
