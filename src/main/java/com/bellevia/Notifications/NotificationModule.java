/*
 * Posts high-importance notifications that open MainActivity when tapped, one kind for uploads and
 * one for network loss. Both public methods build the same tap intent and make sure the channel
 * exists before posting, because on Android 8.0 and later a notification posted to a missing
 * channel is not shown. They differ only in the notification ID, so each kind replaces its own
 * earlier notification but not the other.
 */
package com.bellevia.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bellevia.MainActivity;
import com.bellevia.R;

public class NotificationModule {
  private Context context;
  private static final String  CHANNEL_NOTIFICATION_ID = "NOTIFICATION_UPLOAD_ID";

  public NotificationModule(Context context) {
    this.context = context;
  }

  public void showNotification(String title, String description, String guid) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager == null) {
      return;
    }
    Intent intent = new Intent(context, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("ci://"));

    // Request code 0 and an identical intent give both methods the same PendingIntent;
    // FLAG_UPDATE_CURRENT reuses it, and FLAG_IMMUTABLE stops other apps from altering it.
    PendingIntent intentPending = PendingIntent.getActivity(context,
      0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // The channel must exist before posting; creating it again with the same ID does not add a
    // second one.
    createNotificationChannel();
    NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_NOTIFICATION_ID)
            .setSmallIcon(R.drawable.ci_logo)
            .setContentTitle(title)
            .setContentText(description)
            .setAutoCancel(true)
            .setColor(Color.RED)
            .setContentIntent(intentPending);
    // Reposting with this same ID replaces the previous upload notification instead of stacking a
    // new one.
    notificationManager.notify(389763, notification.build());
  }

  public void showNotificationNetworkUnavailable(String title, String description) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager == null) {
      return;
    }
    Intent intent = new Intent(context, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("ci://"));

    PendingIntent intentPending = PendingIntent.getActivity(context,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    createNotificationChannel();
    NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_NOTIFICATION_ID)
      .setSmallIcon(R.drawable.ci_logo)
      .setContentTitle(title)
      .setContentText(description)
      .setAutoCancel(true)
      .setColor(Color.RED)
      .setContentIntent(intentPending);
    // Uses a different ID from showNotification so a network notice does not overwrite an upload
    // notice.
    notificationManager.notify(389764, notification.build());
  }

  private void createNotificationChannel() {
    // Notification channels exist only from API 26, so below that this method does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_NOTIFICATION_ID, "UploadNotificationProgress", NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription(
              "Inform to user when upload process done"
      );
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }
  }
}
