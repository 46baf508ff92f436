/*
 * Robolectric tests for FileUtilities' static helpers, each run against a freshly launched
 * CarlsonActivity: volume stepping, stream-to-file copying, camera detection, image-file and
 * APK-install Uris through the app's FileProvider, EXIF tagging and crash-log reading. jpeg()
 * builds a real JPEG in the app's files directory and write() stamps it with one fixed set of
 * values, which exifTagsReadBackAsWritten then reads back tag by tag.
 */
package com.Galbenia.CarlsonLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileUtilitiesTest
{
    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity, and
     * launch() also repoints QtNative at it.
     */
    private final CarlsonActivity activity = CarlsonActivityTest.launch();

    public FileUtilitiesTest()
    {
        // FileProvider keeps the folders of the first test's app; each test has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void increaseVolumeRaisesOneStep()
    {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starting from 3 with no flags, one IncreaseVolume call must leave the music stream at 4,
        // exactly one step up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        FileUtilities.IncreaseVolume(activity);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void copyReplacesFileWithStreamBytes() throws Exception
    {
        File file = new File(activity.getFilesDir(), "copy.bin");
        // The file starts as 5000 zero bytes, longer than the 3000 copied, so the equality check
        // also proves the old tail is dropped rather than left after the new bytes.
        Files.write(file.toPath(), new byte[5000]);
        byte[] data = new byte[3000];
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(data);
        FileUtilities.CopyInputStreamToFile(new ByteArrayInputStream(data), file.getPath());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void createImageFileMakesEmptyJpegWithContentUri()
    {
        Uri uri = FileUtilities.createImageFile(activity);
        assertEquals("com.Galbenia.CarlsonLayout.fileprovider", uri.getAuthority());
        // The file is found by joining the Uri's last path segment to the external Pictures
        // directory, so that segment must be the bare file name.
        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        // Expected name: JPEG_, 8 digits, underscore, 6 digits, underscore, any text, then .jpg,
        // e.g. JPEG_12345678_123456_x.jpg; the name is also the failure message.
        assertTrue(image.getName(), image.getName().matches("JPEG_\\d{8}_\\d{6}_.*\\.jpg"));
        assertTrue(image.exists());
        // Length 0: the helper creates the file but writes nothing into it.
        assertEquals(0, image.length());
    }

    @Test
    public void supportsCameraFollowsDevice()
    {
        // The shadow package manager reports FEATURE_CAMERA_ANY as set, then as unset, and
        // supportsCamera must follow each change.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertTrue(FileUtilities.supportsCamera(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        assertFalse(FileUtilities.supportsCamera(activity));
    }

    @Test
    public void installApkOpensInstallerWithReadableUri() throws Exception
    {
        File apk = new File(activity.getFilesDir(), "CarlsonLayout.apk");
        // Two bytes suffice, since the test only checks the intent and never has the file parsed
        // as a package.
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        FileUtilities.installApk(activity, apk.getPath());

        // The shadow records the intent passed to startActivity; without the read-grant flag the
        // installer could not open a content Uri owned by this app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals(FileProvider.getUriForFile(activity, "com.Galbenia.CarlsonLayout.fileprovider", apk), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * ImageIO writes a real 8x8 black RGB JPEG so ExifInterface has a valid file to edit; the
     * fixed name means a second call in one test overwrites it.
     */
    private File jpeg() throws Exception
    {
        File file = new File(activity.getFilesDir(), "capture.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void write(File jpeg, String comments)
    {
        // The values are focal length 4.25, latitude 39.5, longitude -84.25, altitude 250.0, then
        // 9, 0.5f and 0.3f; the read-back test finds 0.5 as the horizontal positioning error and
        // 0.3f as the user comment.
        FileUtilities.writeExifData(jpeg.getPath(), "Carlson Layout", comments, 4.25,
                39.5, -84.25, 250.0, 9, 0.5f, 0.3f);
    }

    @Test
    public void exifTagsReadBackAsWritten() throws Exception
    {
        File file = jpeg();
        write(file, "north corner");

        ExifInterface exif = new ExifInterface(file.getPath());
        // getLatLong turns EXIF's degree, minute and second rationals back into decimals, so a
        // 1e-6 tolerance absorbs rounding; the negative longitude checks that the west reference
        // is stored.
        assertArrayEquals(new double[] {39.5, -84.25}, exif.getLatLong(), 1e-6);
        // The 0 is only the default returned when no altitude tag exists.
        assertEquals(250.0, exif.getAltitude(0), 1e-6);
        // Make and model come from the running device's Build fields, not from writeExifData's
        // arguments.
        assertEquals(Build.MANUFACTURER, exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(4.25, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 0);
        assertEquals(0.5, exif.getAttributeDouble(ExifInterface.TAG_GPS_H_POSITIONING_ERROR, 0), 0);
        assertEquals("Carlson Layout", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        // The float 0.3f widened to double prints as 0.30000001192092896, not 0.3, so the comment
        // text must match that exact string.
        assertEquals(Double.toString(0.3f), exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        assertEquals("north corner", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
    }

    @Test
    public void emptyCommentsKeepDescription() throws Exception
    {
        File file = jpeg();
        write(file, "north corner");
        // A second write with an empty comment must leave the earlier description in place: an
        // empty string keeps the tag and does not clear it.
        write(file, "");
        assertEquals("north corner", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
    }

    @Test
    public void crashLogIsLogcatCrashBuffer() throws Exception
    {
        // Two logcat-style lines, each ending in a newline; equality shows GetCrashLog returns the
        // text unchanged, newlines included.
        String crash = "12-16 10:00:00.000 F DEBUG: signal 11\n12-16 10:00:00.001 F DEBUG: backtrace\n";
        // The path comes from the LOGCAT_CRASH_BUFFER environment variable; if it is unset, new
        // File(null) throws NullPointerException before GetCrashLog runs.
        Files.write(new File(System.getenv("LOGCAT_CRASH_BUFFER")).toPath(), crash.getBytes());
        assertEquals(crash, FileUtilities.GetCrashLog());
    }
}
