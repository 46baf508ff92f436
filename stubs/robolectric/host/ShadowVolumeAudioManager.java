// Stand-in for part of Android, the app's host here: Robolectric's AudioManager shadow ignores
// adjustVolume. This shadow carries it out on the music stream.
package host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowVolumeAudioManager extends ShadowAudioManager
{
    @Implementation
    protected void adjustVolume(int direction, int flags)
    {
        adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
    }
}
