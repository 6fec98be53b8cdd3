/*
 * Checks that two crop views turn the positions of their two handles into start and end times for
 * a 60000 ms clip. Each view is laid out 400 px wide, and then the same check drags the handles by
 * fractions of the right handle's starting x. After every drag it compares the times the listener
 * wrote into the shared times array.
 */
package com.seltarix.sound.zsix;

import android.view.View;
import android.widget.FrameLayout;

import com.seltarix.sound.zsix.view.CropView;
import com.seltarix.sound.zsix.view.CropView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CropView / CropView1: handle positions to times (0 and the duration at the edges, proportional between, no crossing). */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /**
     * Clip length in ms given to setListener; the right edge maps to it.
     */
    private static final int D = 60000;
    /**
     * Written by the listener on every drag and read by check after each one.
     */
    private final int[] times = new int[2];

    @Test
    public void handlesMapToTimesWithinTheEdges() {
        CropView crop = new CropView(App.getContext());
        layOut(crop);
        crop.refreshView();
        crop.setListener(D, (start, end) -> { times[0] = start; times[1] = end; });
        check(crop, () -> crop.setListener(D, null));

        CropView1 crop1 = new CropView1(App.getContext());
        layOut(crop1);
        crop1.refreshView();
        crop1.setListener(D, (start, end) -> { times[0] = start; times[1] = end; });
        check(crop1, () -> crop1.setListener(D, null));
    }

    private static void layOut(View view) {
        // Width exactly 400 and height left unspecified, so the view picks its own height; layout
        // then places the handles.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void check(FrameLayout view, Runnable newClip) {
        View left = view.findViewById(R.id.iv_crop_left);
        View right = view.findViewById(R.id.iv_crop_right);
        // r is the right handle's starting x and the span the times are spread over: dragging by
        // r/4 gives D/4 = 15000.
        float r = right.getX();
        assertEquals(0, left.getX(), 0);
        assertTrue(r > 0);

        ToolSteps.drag(left, r / 4);
        assertArrayEquals(new int[]{D / 4, D}, times);
        ToolSteps.drag(right, -r / 2);
        assertArrayEquals(new int[]{D / 4, D / 2}, times);

        // Dragging the left handle past the right one stops it one handle width short of it, so
        // the handles never cross.
        ToolSteps.drag(left, r);
        assertEquals(right.getX() - left.getWidth(), left.getX(), 0);
        ToolSteps.drag(right, -r);
        assertEquals(left.getX() + left.getWidth(), right.getX(), 0);
        assertTrue(times[0] < times[1]);

        // Overshooting either edge stops at that edge, which gives exactly 0 and D.
        ToolSteps.drag(left, -2 * r);
        ToolSteps.drag(right, 2 * r);
        assertArrayEquals(new int[]{0, D}, times);

        // A new clip (setListener again) puts the handles back at the edges: a later drag starts from 0 again.
        ToolSteps.drag(left, r / 4);
        newClip.run();
        assertEquals(0, left.getX(), 0);
        assertEquals(r, right.getX(), 0);
        // Before the new clip the left handle stood at D/4; the start now reads 0, so the reset
        // also cleared the stored start time.
        ToolSteps.drag(right, -r / 2);
        assertArrayEquals(new int[]{0, D / 2}, times);
    }
}
