/*
 * Receives Firebase Cloud Messaging data messages and turns each into a local notification.
 * onMessageReceived takes the payload string and the numeric pushid from the data map, and only
 * when that map is non-empty does it call showNotification, whose errors are logged and dropped.
 * showNotification parses the payload through NavigationIntentParser for a title and description,
 * builds a tap intent to MainActivity carrying both values, and posts the notification under the
 * push id cast to int, which is also the PendingIntent request code.
 */
package com.teltator.legends.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltator.legends.R;
import com.teltator.legends.bratadex.utils.LogUtils;
import com.teltator.legends.ui.MainActivity;

import app.bratadex.task.BasicConfig;

public class PushFCMMessageReceived  extends FirebaseMessagingService {
    private static final String TAG = "PushFCMMessageReceived";
    public static final String PAYLOAD_KEY = "payload";
    public static final String PUSH_ID_KEY = "pushid";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null){
            return;
        }
        // Check if message contains a data payload.
        super.onMessageReceived(remoteMessage);
        // These defaults stand when a key is absent: an empty payload and push id 0, so messages
        // without a pushid all post under notification id 0 and replace one another.
        String payload = "";
        long pushid = 0;

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey(PAYLOAD_KEY)) {
                payload = remoteMessage.getData().get(PAYLOAD_KEY);
            }
            if (remoteMessage.getData().containsKey(PUSH_ID_KEY)) {
                pushid = Long.parseLong(remoteMessage.getData().get(PUSH_ID_KEY));
            }
            try {
                showNotification(pushid,payload);
            }catch (Throwable throwable)
            {
                LogUtils.exception(TAG,"",throwable);
            }

        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token is only logged here; this method neither stores it nor sends it anywhere.
        LogUtils.debug(TAG, "fcm onNewToken:" + token);
    }

    private void showNotification(long pushId,String payload) {
        Context context = BasicConfig.getInstance().getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelID = "FCM_foreground";
        // Channels exist only from Android O on; on older versions the builder's channel id is
        // ignored and the priority set below applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelNm = "FCM";

            NotificationChannel channel = new NotificationChannel(channelID, channelNm, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        String def = "";


        NotifyInfo notifyInfo = NavigationIntentParser.INSTANCE.parseNotifyInfo(payload);
        String title = def;
        String content = def;
        // When parsing yields null, title and text stay empty; otherwise the notification text
        // comes from desc, not from content.
        if (notifyInfo!=null) {
            title = notifyInfo.title;
            content = notifyInfo.desc;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity receives the raw payload and the push id as a string, not as a long.
        intent.putExtra( PAYLOAD_KEY, payload);
        intent.putExtra(PUSH_ID_KEY, String.valueOf(pushId));
        // Extras do not distinguish PendingIntents, so the push id is the request code:
        // FLAG_CANCEL_CURRENT then replaces only the tap intent of a notification with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) pushId, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(8)
                .setSound(null)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        Notification notification = builder.build();
        // Posting with an id that is already shown replaces that notification, and setAutoCancel
        // removes it when tapped.
        notificationCompat.notify((int) pushId,notification);
    }
}
