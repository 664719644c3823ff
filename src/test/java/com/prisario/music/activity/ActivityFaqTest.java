/*
 * Follows Settings to the FAQ by hand: the intent started by the FAQ row builds the FAQ activity.
 * The test checks that an answer's text appears only after its numbered question is tapped. It
 * then checks that "send feedback" starts the feedback screen with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes the FAQ.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityFaqTest {

    /**
     * Settings > FAQ: a question opens its answer; "send feedback" hands over to the feedback
     * screen and closes the FAQ.
     */
    @Test
    public void questionOpensAnswerAndFeedbackTakesOver() throws Exception {
        // Reset first so singletons left by an earlier test in the sandbox don't change what
        // Settings shows.
        FreshProcess.reset();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.preference_faq).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActivityFaq.class.getName(), intent.getComponent().getClassName());

        ActivityFaq faq = Robolectric.buildActivity(ActivityFaq.class, intent).setup().get();
        View root = faq.getWindow().getDecorView();
        String answer = faq.getString(R.string.faq_a_lyrics);
        // The answer must be absent before the tap, or the check after the tap would prove
        // nothing.
        assertFalse(AppStart.shownTexts(root).contains(answer));
        // The question is shown with a "4. " prefix before its string; clickText returns false
        // when no view has that text, which fails the test.
        assertTrue(LockActivityTest.clickText(root, "4. " + faq.getString(R.string.faq_q_lyrics)));
        assertTrue(AppStart.shownTexts(root).contains(answer));

        faq.findViewById(R.id.faq_send_feedback).performClick();
        Intent feedback = shadowOf(faq).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), feedback.getComponent().getClassName());
        // Masks the flag bit out of all the intent's flags, so other flags set alongside it don't
        // matter.
        assertTrue((feedback.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(faq.isFinishing());
    }
}
