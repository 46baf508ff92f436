/*
 * Supplies caller-given positions to the system by registering a test provider under the GPS
 * provider name and pushing Location fixes into it. start launches CarlsonForegroundService, then
 * adds and enables the provider; pushLocation runs start when needed before setting each fix;
 * shutdown stops the service and removes the provider. A static flag records a completed start, so
 * repeated start calls do nothing. Two static helpers open developer settings and check whether
 * this app may mock locations, which the test-provider calls require.
 */
package com.Galbenia.CarlsonUtilities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.Galbenia.CarlsonLayout.CarlsonForegroundService;

import org.qtproject.qt5.android.QtNative;

public class MockLocationProvider
{
    /**
     * Not synchronized; set only after the provider is enabled and cleared first in shutdown.
     */
    static boolean hasStarted = false;

    public static void start(Context c)
    {
        if(hasStarted)
            return;

        LocationManager lm = (LocationManager) c.getSystemService(c.LOCATION_SERVICE);
        try
        {
            // The service is started before the provider is added, so it keeps running even if
            // addTestProvider fails; a SecurityException when mocking is not allowed is not caught
            // here and leaves hasStarted false.
            Intent intent = new Intent(c, CarlsonForegroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                c.startForegroundService(intent);
            else
                c.startService(intent);

            // If a provider with this name already exists, this throws IllegalArgumentException
            // and the catch below enables the existing one.
            lm.addTestProvider(
                    LocationManager.GPS_PROVIDER,
                    false /* requiresNetwork */,
                    false /* requiresSatellite */,
                    false /* requiresCell */,
                    false /* hasMonetaryCost */,
                    false /* supportsAltitude */,
                    true /* supportsSpeed */,
                    true /* supportsBearing */,
                    android.location.Criteria.POWER_LOW /* powerRequirement */,
                    android.location.Criteria.ACCURACY_FINE /* accuracy */);

            lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            hasStarted = true;
        }
        catch(IllegalArgumentException e)
        {
            // suppress when test provider already set, and use that one
            lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            hasStarted = true;
        }
    }

    public static void pushLocation(Context c,
                                    double latitude,
                                    double longitude,
                                    double altitude,
                                    float accuracy_in_m,
                                    float verticalAccuracy_in_m,
                                    long currentTimeMs,
                                    Bundle b)
    {
        LocationManager lm = (LocationManager) c.getSystemService(c.LOCATION_SERVICE);
        try
        {
            // The first fix also registers the provider; any exception from start, including
            // SecurityException, is caught below and that fix is dropped.
            if(!hasStarted)
                MockLocationProvider.start(c);

            Location newLocation = new Location(LocationManager.GPS_PROVIDER);
            newLocation.setLatitude(latitude);
            newLocation.setLongitude(longitude);
            newLocation.setAltitude(altitude);
            // Fix time comes from the caller, while elapsed realtime is read from the local clock
            // at push time.
            newLocation.setTime(currentTimeMs);
            newLocation.setAccuracy(accuracy_in_m);
            // b is attached as given; a null bundle leaves the Location without extras.
            newLocation.setExtras(b);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                newLocation.setVerticalAccuracyMeters(verticalAccuracy_in_m);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }

            // Each call replaces the provider's current location; failures, such as a provider
            // that was never added, are printed and dropped.
            lm.setTestProviderLocation(LocationManager.GPS_PROVIDER, newLocation);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void shutdown(Context c)
    {
        try
        {
            LocationManager lm = (LocationManager) c.getSystemService(c.LOCATION_SERVICE);
            // hasStarted is cleared and the service stopped before removal, so both happen even
            // if removal throws.
            hasStarted = false;
            Intent intent = new Intent(c, CarlsonForegroundService.class);
            c.stopService(intent);
            // Once removed, the real GPS provider is used again; because hasStarted is already
            // false, a later start or pushLocation adds the provider anew.
            lm.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Opens developer options, where the user picks the mock location app; it needs a current Qt
     * activity.
     */
    public static void OpenMockLocationSettings()
    {
        Activity activity = QtNative.activity();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        activity.startActivity(intent);
    }

    public static boolean IsMockLocationAllowed(Context c)
    {
        try {
            // Before API 23 the global ALLOW_MOCK_LOCATION setting decides, with any value except
            // "0" counting as allowed; a null value throws and ends in the catch, returning false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String mockLocation = android.provider.Settings.Secure.getString(c.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION);
                return !mockLocation.equals("0");
            } else {
                AppOpsManager opsManager = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
                // From API 23 mock location is a per-app operation; only MODE_ALLOWED counts, so
                // MODE_DEFAULT and MODE_ERRORED both return false.
                int checkOp = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), c.getPackageName());
                return checkOp == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so an unreadable setting counts as not allowed.
        return false;
    }

}
