/*
 * Holds one shared NotificationManager reference and builds the ongoing foreground-service
 * notification on the service channel. Tapping the notification starts MainActivity in a new task.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.activities.MainActivity;

import channels.NotificationChannels;

public final class NotificationHolder {

    /** Shared by the app and the service; set by whichever needs it first. */
    public static NotificationManager notificationManager;

    /** The foreground service's notification; a tap opens MainActivity. */
    public static Notification buildNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE keeps the PendingIntent from being altered by whoever fires it, and apps
        // targeting Android 12 or later must set a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1211, intent, PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and later, SERVICE_CHANNEL_ID must already be registered, or the
        // notification is not shown.
        return new NotificationCompat.Builder(context, NotificationChannels.SERVICE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_rotation)
                .setContentTitle("Rotation Manager is running")
                .setContentText("Applying the rotation rules of your apps")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
