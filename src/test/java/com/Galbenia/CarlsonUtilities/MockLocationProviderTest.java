/*
 * Tests MockLocationProvider, which feeds fixes into Android's GPS test provider and starts
 * CarlsonForegroundService, using a LocationManager shadow that carries out the test-provider
 * calls. hasStarted is static and reset in the constructor, so each test begins with no provider.
 * start or the first pushLocation starts the service once, and shutdown removes the provider and
 * stops the service, after which a push starts everything again.
 */
package com.Galbenia.CarlsonUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.Galbenia.CarlsonLayout.CarlsonActivity;
import com.Galbenia.CarlsonLayout.CarlsonForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MockLocationProviderTest
{
    /**
     * Built with a plain intent, unlike launch(); QtActivity.onCreate still records it in
     * QtNative, and the settings test expects the screen to open from this activity.
     */
    private final CarlsonActivity activity = Robolectric.buildActivity(CarlsonActivity.class).setup().get();
    private final LocationManager locations = activity.getSystemService(LocationManager.class);
    private final ShadowApplication app = shadowOf(activity.getApplication());

    public MockLocationProviderTest()
    {
        MockLocationProvider.hasStarted = false;
    }

    private void assertServiceStarted()
    {
        // Takes the oldest recorded service start, so a second call returns null when only one
        // start happened.
        Intent started = app.getNextStartedService();
        assertEquals(CarlsonForegroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushedFixReachesSystemGpsProvider()
    {
        MockLocationProvider.start(activity);
        assertServiceStarted();
        assertTrue(locations.isProviderEnabled(LocationManager.GPS_PROVIDER));

        Bundle extras = new Bundle();
        extras.putInt("satellites", 12);
        // Horizontal accuracy 0.02, vertical 0.03, time in epoch milliseconds and a satellite
        // count in the extras must all come back unchanged through getLastKnownLocation.
        MockLocationProvider.pushLocation(activity, 39.1, -84.5, 250.5, 0.02f, 0.03f, 1700000000000L, extras);

        Location fix = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertEquals(39.1, fix.getLatitude(), 0);
        assertEquals(-84.5, fix.getLongitude(), 0);
        assertEquals(250.5, fix.getAltitude(), 0);
        assertEquals(0.02f, fix.getAccuracy(), 0);
        assertEquals(0.03f, fix.getVerticalAccuracyMeters(), 0);
        assertEquals(1700000000000L, fix.getTime());
        assertEquals(12, fix.getExtras().getInt("satellites"));

        MockLocationProvider.shutdown(activity);
        // After shutdown the GPS provider must no longer be listed, and the service stop must be
        // recorded.
        assertFalse(locations.getAllProviders().contains(LocationManager.GPS_PROVIDER));
        assertEquals(CarlsonForegroundService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startsOnceUntilShutdown()
    {
        // Pushing before start: the first push starts the service, the second does not, and the
        // later explicit start adds no second start either.
        MockLocationProvider.pushLocation(activity, 1, 2, 3, 1, 1, 1, null);
        MockLocationProvider.pushLocation(activity, 1, 2, 3, 1, 1, 2, null);
        MockLocationProvider.start(activity);
        assertServiceStarted();
        assertNull(app.getNextStartedService());

        MockLocationProvider.shutdown(activity);
        // After shutdown, a push must start the service again, and its fix, with time 3, must be
        // the one reported.
        MockLocationProvider.pushLocation(activity, 1, 2, 3, 1, 1, 3, null);
        assertServiceStarted();
        assertEquals(3, locations.getLastKnownLocation(LocationManager.GPS_PROVIDER).getTime());
    }

    @Test
    public void shutdownStopsServiceWhenProviderIsAlreadyGone()
    {
        MockLocationProvider.start(activity);
        assertServiceStarted();
        // With the provider already removed, shutdown's own removal meets the shadow's
        // IllegalArgumentException, yet the service must still be stopped and hasStarted cleared.
        locations.removeTestProvider(LocationManager.GPS_PROVIDER);

        MockLocationProvider.shutdown(activity);
        assertEquals(CarlsonForegroundService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
        assertFalse(MockLocationProvider.hasStarted);
    }

    @Test
    public void mockLocationAllowedFollowsAppOp()
    {
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        int uid = android.os.Process.myUid();
        // The shadow sets the mock-location app op for this uid and package, first to allowed and
        // then to errored, and IsMockLocationAllowed must follow each mode.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(MockLocationProvider.IsMockLocationAllowed(activity));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(MockLocationProvider.IsMockLocationAllowed(activity));
    }

    @Test
    public void opensDeveloperOptionsFromRunningActivity()
    {
        // The call takes no context, and the settings intent is expected among this activity's
        // started activities.
        MockLocationProvider.OpenMockLocationSettings();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
