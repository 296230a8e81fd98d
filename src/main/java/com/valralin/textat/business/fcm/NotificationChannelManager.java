/*
 * Makes sure the "normal" notification channel, the one every notification in PushMessageService
 * is built with, exists on Android 8.0 (API 26) and later. Below that version channels do not
 * exist, so the check reports false and creation does nothing.
 */
package com.valralin.textat.business.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.valralin.textat.R;

public class NotificationChannelManager {

    public static boolean isNoneMatchChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // OS 버전이 O 미만인 단말은 알림 채널 사용 불가능
            return false;
        }

        // True only when none of the app's registered channels has the id "normal", as on a first
        // run.
        return getManager(context).getNotificationChannels().stream()
                .noneMatch(channel -> "normal".equals(channel.getId()));
    }

    public static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // OS 버전이 O 미만인 단말은 알림 채널 사용 불가능
            return;
        }

        NotificationChannel channel =
                new NotificationChannel("normal", context.getString(R.string.channel_normal), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("");
        getManager(context).createNotificationChannel(channel);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
