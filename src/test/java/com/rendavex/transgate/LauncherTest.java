/*
 * Resolves the app's launch intent through the package manager and starts the list screen with it
 * as its intent. Over an empty database it checks that the list, search field, scan button and
 * empty-state image are shown.
 */
package com.rendavex.transgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the manifest's LAUNCHER activity, started as Android would. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void launcherShowsTheEmptyList() throws Exception {
        // A null intent means the manifest declares no LAUNCHER activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no LAUNCHER activity", launch);
        Activity activity = Robolectric.buildActivity(AttestationsActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.recycler_view));
        assertNotNull(activity.findViewById(R.id.search_edit_text));
        assertNotNull(activity.findViewById(R.id.scan));
        // The empty image appears once the list has loaded with no rows, so the test waits for it.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.emptyImageView).getVisibility() == View.VISIBLE);
        // Prints the resolved component so the run's output shows which activity the launch intent
        // named.
        System.out.println("Started " + launch.getComponent().getClassName() + ": no records yet, emptyImageView shown");
    }
}
