// Stand-in for part of Android, the app's host here: Robolectric's LocationManager shadow ignores
// the test-provider calls, so no mock fix ever arrives. This shadow carries them out on the
// providers that Robolectric keeps.
package host;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager
{
    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
            boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy)
    {
        setProviderProperties(provider, new ProviderProperties(requiresNetwork, requiresSatellite,
                requiresCell, hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing,
                powerRequirement, accuracy));
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled)
    {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location)
    {
        simulateLocation(provider, location);
    }

    @Implementation
    protected void removeTestProvider(String provider)
    {
        // Android refuses to remove a provider that is not there.
        if (!getAllProviders().contains(provider))
            throw new IllegalArgumentException("Provider \"" + provider + "\" unknown");
        removeProvider(provider);
    }
}
