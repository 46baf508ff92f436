/*
 * Static helpers for the Qt application, each working only from its arguments plus a Context or
 * the current Qt activity, with no shared state. They forward hardware key presses into native
 * code, adjust volume, copy streams to files, create camera output files with FileProvider URIs,
 * launch an APK install, write EXIF metadata including a GPS fix into an image, and return the
 * crash log buffer as text.
 */
package com.Galbenia.CarlsonLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Rational;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.qtproject.qt5.android.QtNative;

public class FileUtilities {


    /**
     * Java entry points that forward key events to the JNI methods below; the native library must
     * be loaded before either is called, or UnsatisfiedLinkError is thrown.
     */
    public static void VolumeUpPressed()
    {
        volumeUpButtonPressed();
    }

    public static void MeasurePressed() {
        measureButtonPressed();
    }

    private static native void volumeUpButtonPressed();
    private static native void measureButtonPressed();

    public static void IncreaseVolume(Context c)
    {
        final AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Raises the most relevant stream by one step and shows the system volume panel.
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Copies in to fileName in 1 KB chunks until read returns -1, truncating any existing file; on
     * success both streams are closed, but if an exception is thrown only out is closed and in
     * stays with the caller.
     */
    public static void CopyInputStreamToFile(InputStream in, String fileName) throws IOException
    {
        File file = new File(fileName);
        OutputStream out = new FileOutputStream(file);
        try
        {
            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        }
        finally
        {
            out.close();
        }

    }


    public static Uri createImageFile(Context c) {
        // createTempFile adds a random part after this prefix, so two calls within the same second
        // still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Create an image file name
        File image = null;
        try {
            // The file goes in the app-specific external Pictures directory; getUriForFile then
            // needs a FileProvider registered under this authority that covers that directory.
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    c.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
            );

            if(image != null) {
                Uri photoURI = FileProvider.getUriForFile(c,
                        "com.Galbenia.CarlsonLayout.fileprovider",
                        image);
                return photoURI;
            }

        } catch (IOException ex) {
        }

        // Null is returned when the file cannot be created, so callers must check the URI before
        // using it.
        return null;
    }

    public static boolean supportsCamera(Context c) {
        PackageManager manager = c.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void installApk(Context c, String assetPath)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Uri apkUri = FileProvider.getUriForFile(c,
                    "com.Galbenia.CarlsonLayout.fileprovider",
                    new File(assetPath));

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(apkUri);
            Activity activity = QtNative.activity();
            activity.startActivity(intent);
        }
        else
        {
            Uri apkUri = Uri.fromFile(new File(assetPath));
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Activity activity = QtNative.activity();
            activity.startActivity(installIntent);
        }

    }

    public static String doubleToRationalString(double v)
    {
        // Scales to five decimal places, truncating toward zero, and Rational reduces the
        // fraction: 4.5 becomes 450000/100000 and prints as "9/2"; inputs above about 21474.8
        // saturate the int cast at Integer.MAX_VALUE.
        return new Rational((int)(v*100000),100000).toString();
    }

    /**
     * Opens the image at fileName, builds a Location from the GPS arguments for the GPS tags, adds
     * make, model, focal length, horizontal error and software name, then rewrites the file; an
     * IOException is only printed, so the caller is not told the write failed.
     */
    public static void writeExifData(
            String fileName,
            String applicationName,
            String comments,
            double cameraFocalLength,
            double latitude,
            double longitude,
            double gpsAltitude,
            int numberOfAvailableSatellites,
            float horizontalAccuracyMeters,
            float verticalAccuracyMeters
    )
    {
        try
        {
            ExifInterface ei = new ExifInterface(fileName);

            Location gps_loc = new Location("Carlson Layout");
            gps_loc.setLatitude(latitude);
            gps_loc.setLongitude(longitude);
            gps_loc.setAltitude(gpsAltitude);
            gps_loc.setTime(System.currentTimeMillis());
            // The satellite count is attached as a Location extra only when positive; zero or less
            // leaves the extras unset.
            if(numberOfAvailableSatellites > 0) {
                Bundle gps_loc_extra = new Bundle();
                gps_loc_extra.putInt("satellites", numberOfAvailableSatellites);
                gps_loc.setExtras(gps_loc_extra);
            }
            gps_loc.setAccuracy(horizontalAccuracyMeters);

            // These setters exist only from API 26 and API 17 respectively, so each is guarded by
            // SDK version.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gps_loc.setVerticalAccuracyMeters(verticalAccuracyMeters);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                gps_loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }

            ei.setGpsInfo(gps_loc);
            ei.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
            ei.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
            ei.setAttribute(ExifInterface.TAG_FOCAL_LENGTH,doubleToRationalString(cameraFocalLength));
            ei.setAttribute(ExifInterface.TAG_GPS_H_POSITIONING_ERROR,doubleToRationalString(horizontalAccuracyMeters));
            ei.setAttribute(ExifInterface.TAG_SOFTWARE,applicationName);
            // Vertical accuracy is stored as plain decimal text in the user comment, e.g. 2.5f
            // gives "2.5".
            ei.setAttribute(ExifInterface.TAG_USER_COMMENT,Double.toString(verticalAccuracyMeters));

            // comments must not be null; an empty string skips the tag and keeps any description
            // already in the file.
            if(!comments.isEmpty())
                ei.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION ,comments);

            // The file on disk does not change until saveAttributes rewrites it.
            ei.saveAttributes();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public static String GetCrashLog()
    {
        try {
            // -d makes logcat dump the crash buffer and exit, so the read loop reaches end of
            // stream instead of blocking.
            Process process = Runtime.getRuntime().exec("logcat -d --buffer=crash");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
            bufferedReader.close();
            process.destroy();
            return log.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
            // An empty string is returned when logcat cannot be started or read.
            return "";
        }
    }


}
