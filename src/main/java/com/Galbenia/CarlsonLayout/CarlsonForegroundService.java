/*
 * Runs as a started foreground service whose only work is posting a persistent notification, which
 * keeps the process in the foreground while it runs; MockLocationProvider starts it before adding
 * its test provider and stops it on shutdown.
 */
package com.Galbenia.CarlsonLayout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;


public class CarlsonForegroundService extends Service
{

    /**
     * Channel shared by this service's notification; on API 26+ a notification posted without an
     * existing channel is not shown.
     */
    public static final String CHANNEL_ID = "CarlsonServiceChannel";

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, CarlsonActivity.class);
        // Tapping the notification opens CarlsonActivity through this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Channels exist only from API 26 (O); creating a channel whose ID already exists does not
        // duplicate it, so this can run on every start command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Carlson Layout")
                .setContentText("")
                .setSmallIcon(R.drawable.pyramid)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();


        // After startForegroundService on API 26+, startForeground must follow promptly or the
        // system stops the app; the notification ID must be non-zero.
        startForeground(1983, notification);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service, so binding returns no interface.
        return null;
    }


}
