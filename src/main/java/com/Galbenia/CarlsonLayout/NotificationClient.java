/*
 * Posts and cancels status-bar notifications with the platform Notification.Builder. notify shows
 * a one-off alert under fixed ID 0, updateOngoingNotification posts or replaces a persistent one
 * under a caller-chosen ID, and removeOngoingNotification cancels that ID. Both posting methods
 * register the same channel ID, and the static manager and builder are overwritten by every call.
 */
package com.Galbenia.CarlsonLayout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

public class NotificationClient {

    /**
     * Reassigned at the start of each call, so they carry nothing between calls.
     */
    private static NotificationManager m_notificationManager;
    private static Notification.Builder m_builder;


    public static void notify(Context c, String message, String title)
    {


        try {
            m_notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Both posting methods share channel "CarlsonLayout"; re-creating an existing
                // channel does not raise its importance, so if the ongoing method creates it first
                // with low importance, later alerts stay low as well.
                NotificationChannel channel = new NotificationChannel("CarlsonLayout", "Generic Notification", NotificationManager.IMPORTANCE_DEFAULT);
                m_notificationManager.createNotificationChannel(channel);
                m_builder = new Notification.Builder(c, channel.getId());
            }
            else
                m_builder = new Notification.Builder(c);

            m_builder
                    .setSmallIcon(R.drawable.pyramid)
                    .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.pyramid))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setColor(Color.BLUE)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);

            // The fixed ID 0 makes each new alert replace the last one, and setOnlyAlertOnce keeps
            // the replacement from sounding again.
            m_notificationManager.notify(0, m_builder.build());
        }
        catch (Exception e)
        {
            // Failures are only printed, so the caller is not told the notification was not shown.
            e.printStackTrace();
        }
    }

    /**
     * Posting again with the same notificationID updates the existing notification in place
     * instead of adding another.
     */
    public static void updateOngoingNotification(Context c,
                                                 String message,
                                                 String title,
                                                 int notificationID) {
        try {
            m_notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("CarlsonLayout", "Ongoing Notification", NotificationManager.IMPORTANCE_LOW);
                m_notificationManager.createNotificationChannel(channel);
                m_builder = new Notification.Builder(c, channel.getId());
            } else m_builder = new Notification.Builder(c);

            m_builder
                    .setSmallIcon(R.drawable.pyramid)
                    .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.pyramid))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setColor(Color.BLUE)
                    .setAutoCancel(false);

            m_notificationManager.notify(notificationID, m_builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeOngoingNotification(Context c, int notificationID)
    {
        try {
            m_notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
            m_notificationManager.cancel(notificationID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
