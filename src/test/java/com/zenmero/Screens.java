package com.zenmero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps through the app's screens as the system does: each screen is launched with the intent
 * that the app started, and finished screens are destroyed.
 */
final class Screens {
    /**
     * Controllers of screens launched and not yet destroyed. The list is static and outlives each
     * test, so every test must end with close(true).
     */
    private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    private Screens() {
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Finished screens are destroyed before the next screen appears, as the system tears them
        // down.
        close(false);
        // setup() takes the screen through create, start and resume to visible, as after a real
        // launch.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        open.add(screen);
        return screen.get();
    }

    /** Destroys the finished screens, or with all set every screen. */
    static void close(boolean all) {
        for (Iterator<ActivityController<? extends Activity>> it = open.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (all || screen.get().isFinishing()) {
                screen.close();
                it.remove();
            }
        }
    }

    /** Takes the next activity the app started, checks its class and launches it. */
    static <T extends Activity> T follow(Class<T> type) {
        // This consumes the started intent. If nothing was started it is null, and
        // next.getComponent() throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    static MainActivity startList() {
        return launch(MainActivity.class, null);
    }

    static String rowText(MainActivity list, int row, int viewId) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // getChildAt counts only laid-out rows, so the row must be on screen.
        return ((TextView) rows.getChildAt(row).findViewById(viewId)).getText().toString();
    }
}
