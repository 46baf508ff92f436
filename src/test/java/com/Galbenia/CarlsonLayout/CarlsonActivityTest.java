/*
 * Robolectric tests that boot CarlsonActivity the way the launcher does and check that it becomes
 * QtNative's running activity and that key and measure presses pass into FileUtilities without
 * error. The other test classes reuse launch(), so each of them starts from a fully created
 * activity that QtNative points at.
 */
package com.Galbenia.CarlsonLayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarlsonActivityTest
{
    /** Starts the app as Android's launcher does. */
    static CarlsonActivity launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launch intent for the package; setup() runs create, start and
        // resume, and QtActivity.onCreate records the activity in QtNative and loads the native
        // library named by android.app.lib_name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(CarlsonActivity.class, launch).setup().get();
    }

    @Test
    public void appStartsAsQtActivity()
    {
        CarlsonActivity activity = launch();
        assertSame(activity, QtNative.activity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void volumeUpAndMeasurePressesReachNativeApp()
    {
        CarlsonActivity activity = launch();
        // onKeyDown must return true for volume-up, meaning the key is consumed; the test fails
        // only if an assertion fails or either FileUtilities call throws.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        FileUtilities.MeasurePressed();
    }
}
