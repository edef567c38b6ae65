package com.dalvizo.banner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Steps the job tests share. */
final class Jobs {
    private Jobs() {
    }

    /** Runs the main looper through ms of clock time, giving background threads time to post back. */
    static void settle(int ms) {
        for (int i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the editor as the app does: SizeSelectionActivity's first centred size, then its button. */
    static EditingActivity blankEditor() {
        SizeSelectionActivity sizes = Robolectric.buildActivity(SizeSelectionActivity.class).setup().get();
        settle(500);
        sizes.findViewById(R.id.ivButton).performClick();
        Intent editor = shadowOf(sizes).getNextStartedActivity();
        EditingActivity activity = Robolectric.buildActivity(EditingActivity.class, editor).setup().get();
        settle(500);
        return activity;
    }
}
