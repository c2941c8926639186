/*
 * Both channels are built with their ids as provisional names. applyName and applySettings then
 * set the visible name and description by comparing the id with SERVICE_CHANNEL_ID.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The app's two notification channels: rule notifications post on RULES_CHANNEL_ID, the
 * foreground service's notification on SERVICE_CHANNEL_ID.
 */
public final class NotificationChannels {
    public static final String RULES_CHANNEL_ID = "com.draritro.rotationmanager.channelidtwo";
    public static final String SERVICE_CHANNEL_ID = "com.draritro.rotationmanager.channelid";

    public static NotificationChannel createDefaultChannel() {
        // IMPORTANCE_DEFAULT lets rule notifications make sound, while the service channel's
        // IMPORTANCE_LOW posts silently.
        return new NotificationChannel(RULES_CHANNEL_ID, RULES_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createServiceChannel() {
        return new NotificationChannel(SERVICE_CHANNEL_ID, SERVICE_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
    }

    public static void applyName(NotificationChannel channel) {
        // Any id other than SERVICE_CHANNEL_ID, including ids not defined here, gets the
        // rule-channel text.
        channel.setName(SERVICE_CHANNEL_ID.equals(channel.getId()) ? "Rotation service" : "Rotation changes");
    }

    public static void applySettings(NotificationChannel channel) {
        channel.setDescription(SERVICE_CHANNEL_ID.equals(channel.getId())
                ? "Shown while rotation rules are applied" : "Tells which rotation was applied for an app");
        channel.setShowBadge(false);
    }
}
