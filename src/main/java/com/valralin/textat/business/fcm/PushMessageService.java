/*
 * Receives Firebase push messages and turns their data into app state and system notifications.
 * Each message marks the application as having received an FCM push and may carry a reward update
 * of carrot piece counts, which is stored on the application and signalled to the home screen. A
 * message with a "message" field then produces one notification, in picture, HTML or plain text
 * form depending on which extra is present. Every notification goes on the "normal" channel, opens
 * HomeActivity when tapped and uses id 0.
 */
package com.valralin.textat.business.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtActivityManager;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.controller.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class PushMessageService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The data fields of the push are read as string extras of this intent.
		Intent intent = remoteMessage.toIntent();

		if(getApplication() != null) {
			((TextAt)getApplication()).setFCM(true);
		}

		//보상 메시지일 경우
		if(intent.hasExtra("newCarrotPieceCount")) {
			// All three counts must be present and numeric; otherwise Integer.valueOf throws, the
			// catch below skips the whole reward update, and the notification steps still run.
			// When the last activity is HomeActivity, an empty message 0 on its handler tells it
			// to show the new pieces.
			try {
				Map<String, Integer> newCarrotPieceByGame = new HashMap<>();
				newCarrotPieceByGame.put("orgCarrotCount", Integer.valueOf(intent.getStringExtra("orgCarrotCount")));											//조각 추가전 조각
				newCarrotPieceByGame.put("orgCarrotPieceCount", Integer.valueOf(intent.getStringExtra("orgCarrotPieceCount")));							//조각 추가전 총개수
				newCarrotPieceByGame.put("newCarrotPieceCount", Integer.valueOf(intent.getStringExtra("newCarrotPieceCount")));							//신규 추가된 총개수

				((TextAt)getApplication()).setNewCarrotPieceByReward(newCarrotPieceByGame);

				//홈화면에 있는 경우 새 당근조각 표시
				if(TextAtActivityManager.getInstance().getLastActivity() instanceof HomeActivity) {
					((HomeActivity)TextAtActivityManager.getInstance().getLastActivity()).getShowNewCarrotPieceHandler().sendEmptyMessage(0);
				}
			} catch(Exception e) {
			}
		}

		// Reward-only pushes stop here with no notification shown.
		if (!intent.hasExtra("message")) {
			return;
		}
		// The channel is created on demand before building any notification, since on Android 8.0
		// and later a notification posted to a missing channel is not shown.
		if (NotificationChannelManager.isNoneMatchChannel(this)) {
			NotificationChannelManager.createDefaultChannel(this);
		}

		// An image URL takes precedence over HTML. The HTML form shows the message as its
		// collapsed text and the HTML as its expanded body.
		if (intent.hasExtra("imageUrl")) {
			generateNotification(intent.getStringExtra("message"), intent.getStringExtra("imageUrl"));
		} else if (intent.hasExtra("html")) {
			generateCustomNotification(intent.getStringExtra("message"), intent.getStringExtra("html"));
		} else {
			generateNotification(intent.getStringExtra("message"));
		}
	}

	//이미지URL메시지
	private void generateNotification(String message, String imageUrl) {
		Bitmap bitmap = null;
		if(imageUrl != null && !imageUrl.equals("")) {
			bitmap = BitmapService.downloadBitmap(imageUrl);
		}
		
		// A null or empty URL, or a download that returns no bitmap, falls back to the plain text
		// notification.
		if(bitmap == null) {
			//이미지를 가져오지 못한 경우에는 기본메시지로 처리
			generateNotification(message);
			return;
		}

		Intent intent = new Intent(this, HomeActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, tapping returns to an existing HomeActivity, closing
		// activities above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		NotificationCompat.Builder wbuilder = new NotificationCompat.Builder(this, "normal")
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setTicker(message)
				.setSmallIcon(R.drawable.launcher_icon)
				.setLargeIcon(BitmapService.toBitmap(this, R.drawable.launcher_icon));
		NotificationCompat.BigPictureStyle wstyle = new NotificationCompat.BigPictureStyle();
		wstyle.setBigContentTitle(getString(R.string.app_name));
		wstyle.setSummaryText(message);
		wstyle.bigPicture(bitmap);
		wbuilder.setStyle(wstyle);

		Notification wnoti = wbuilder.build();
		// The notification is removed when tapped. The sound, light and vibration defaults apply
		// before Android 8.0; from then on the channel's settings govern them.
		wnoti.flags |= Notification.FLAG_AUTO_CANCEL;
		wnoti.defaults |= Notification.DEFAULT_SOUND;
		wnoti.defaults |= Notification.DEFAULT_LIGHTS;
		wnoti.defaults |= Notification.DEFAULT_VIBRATE;
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications here share id 0, so a new push replaces the one still showing.
		notificationManager.notify(0, wnoti);
	}

	private void generateCustomNotification(String title, String message) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.noti_base);
		Notification wnoti = new NotificationCompat.Builder(this, "normal")
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(title)
				.setTicker(title)
				.setSmallIcon(R.drawable.launcher_icon)
				.setLargeIcon(BitmapService.toBitmap(this, R.drawable.launcher_icon))
				.build();

		// The expanded view uses the noti_base layout, with the app name as its title and the HTML
		// rendered to styled text; both are filled in before notify posts it.
		wnoti.bigContentView = remoteViews;
		remoteViews.setTextViewText(R.id.noti_title, getString(R.string.app_name));
		remoteViews.setTextViewText(R.id.noti_message, Html.fromHtml(message));

		wnoti.flags |= Notification.FLAG_AUTO_CANCEL;
		wnoti.defaults |= Notification.DEFAULT_SOUND;
		wnoti.defaults |= Notification.DEFAULT_LIGHTS;
		wnoti.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, wnoti);
	}

	//일반문자메시지
	private void generateNotification(String message) {

		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		NotificationCompat.Builder wbuilder = new NotificationCompat.Builder(this, "normal")
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setTicker(message)
				.setSmallIcon(R.drawable.launcher_icon);

		// Only messages longer than 10 characters get the expandable big text style; e.g. an
		// 11-character message can expand, while a 10-character one keeps the standard layout.
		// Unlike the other two forms, this one sets no large icon.
		if(message.length() > 10) {
			NotificationCompat.BigTextStyle wstyle = new NotificationCompat.BigTextStyle();
			wstyle.setBigContentTitle(getString(R.string.app_name));
			wstyle.bigText(message);
			wbuilder.setStyle(wstyle);
		}
		
		Notification wnoti = wbuilder.build();
		wnoti.flags |= Notification.FLAG_AUTO_CANCEL;
		wnoti.defaults |= Notification.DEFAULT_SOUND;
		wnoti.defaults |= Notification.DEFAULT_LIGHTS;
		wnoti.defaults |= Notification.DEFAULT_VIBRATE;
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, wnoti);
	}
}
