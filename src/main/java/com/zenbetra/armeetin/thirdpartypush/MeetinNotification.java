package com.zenbetra.armeetin.thirdpartypush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.login.IndexActivity;

public class MeetinNotification {

    public static String KEY_SESSIONID = "key_session";

    public static String KEY_FROM_NOTIFY = "key_from_notify";

    /**
     * Time of the last shown notification, in milliseconds. Zero lets the first call through.
     */
    public static long lastNotifyTime = 0;

    /**
     * Calls arriving within 2000 ms of the last shown notification are dropped, not queued. The
     * check and update are not synchronized.
     */
    public static void notifyMessage(String sessionId, String title, String body, String ticker) {
        if (System.currentTimeMillis() - lastNotifyTime >= 2000) {
            lastNotifyTime = System.currentTimeMillis();
            notifyMessageInner(sessionId, title, body, ticker);
        }
    }

    /**
     * One notification per session, under the id that cancel uses (notifyId); a newer message of
     * the same session replaces it.
     */
    private static void notifyMessageInner(String sessionId, String title, String body, String ticker) {

        // Falls back to the app name when the title is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = MeetInApplication.getContext().getString(R.string.app_name);
        }

        NotificationManager mNotificationManager =
            (NotificationManager) MeetInApplication.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(MeetInApplication.getContext());
        mBuilder.setContentTitle(title)
            .setContentText(body)
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .setPriority(0)
            .setAutoCancel(true)
            .setOngoing(false)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.ic_launcher);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(MeetInApplication.getContext(), IndexActivity.class);
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(KEY_SESSIONID, sessionId);
        resultIntent.putExtra(KEY_FROM_NOTIFY, true);

        // One PendingIntent per session; FLAG_UPDATE_CURRENT replaces its extras on each call.
        // From Android 12 an app targeting it must say whether the PendingIntent is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(MeetInApplication.getContext(), notifyId(sessionId),
            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notifyId(sessionId), mBuilder.build());
    }

    /** A session's notification id; 0 for messages of no one session (null). */
    private static int notifyId(String sessionId) {
        return sessionId == null ? 0 : sessionId.hashCode();
    }

    /**
     * Cancels the session's notification (null: the one of no single session).
     */
    public static void cancel(String sessionId) {
        NotificationManager mNotificationManager =
            (NotificationManager) MeetInApplication.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyId(sessionId));
    }

    public static void cancelAll() {
        NotificationManager mNotificationManager =
            (NotificationManager) MeetInApplication.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
