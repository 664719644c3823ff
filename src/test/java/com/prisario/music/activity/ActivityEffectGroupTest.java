/*
 * Robolectric test of the effect-group screen that taps the "use" button on list rows and checks
 * two things: the button's text and selected state, and what the EqualizerManager singleton
 * reports. Choosing a second row replaces the first effect and its sound values. Tapping the row
 * that is already in use clears the current effect, which then reports id -1. Each tap is followed
 * by SampleSongs.settle so that posted work has run before the asserts read the state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import equalizer.EqualizerManager;
import host.FreshProcess;
import host.SampleSongs;
import media.music.musicplayer.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityEffectGroupTest {

    @Before
    public void freshEqualizer() throws Exception {
        // Singletons outlive a test in the same sandbox, so without this an effect chosen by an
        // earlier test could already be current here.
        FreshProcess.reset();
    }

    /** The "use" button of the effect row at the list position (0 is the header). */
    private static TextView useButton(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so an
        // off-screen position ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.group_effect_item_use);
    }

    @Test
    public void usingAnEffectSetsItsSoundAndATapOnTheOneInUseEndsIt() throws Exception {
        SampleSongs.install();
        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        // Lets the list load and bind its rows before view holders are looked up by position.
        SampleSongs.settle(200);
        RecyclerView list = activity.findViewById(R.id.effect_group_recycle_view);
        EqualizerManager manager = EqualizerManager.getInstance();
        assertEquals("Use", useButton(list, 1).getText().toString());

        // Row 2 is "3D rotate": full virtualizer, little bass.
        useButton(list, 2).performClick();
        SampleSongs.settle(100);
        // Row 2 gives effect id 1 and row 1 below gives id 0, so with the header at position 0 an
        // effect's id is its row position minus one.
        assertEquals(1, manager.getCurrentEffect().getEffectId());
        assertTrue(manager.isEnabled());
        assertEquals(0.1f, manager.getBass(), 0.001f);
        assertEquals(1.0f, manager.getVirtualizer(), 0.001f);
        assertEquals("In use", useButton(list, 2).getText().toString());
        assertTrue(useButton(list, 2).isSelected());

        // Another effect takes over, and the former row reads "use" again.
        useButton(list, 1).performClick();
        SampleSongs.settle(100);
        assertEquals(0, manager.getCurrentEffect().getEffectId());
        assertEquals(0.4f, manager.getBass(), 0.001f);
        assertEquals(1, manager.getReverbIndex());
        assertEquals("Use", useButton(list, 2).getText().toString());
        assertEquals("In use", useButton(list, 1).getText().toString());

        // A second tap on the row in use switches the effect off rather than choosing it again.
        useButton(list, 1).performClick();
        SampleSongs.settle(100);
        assertEquals(-1, manager.getCurrentEffect().getEffectId());
        assertFalse(useButton(list, 1).isSelected());
    }
}
