/*
 * Registers the device for Firebase Cloud Messaging and reports its token to the app's server.
 * initGcm first checks Google Play Services, then asks FirebaseMessaging for the token
 * asynchronously. On success the token is saved in the "TEXTAT" preferences under
 * "registration_id" and sent by POST to the /api/me/push_token endpoint. One shared instance holds
 * the application context used for the Play Services check and the preferences.
 */
package com.valralin.textat.business.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valralin.textat.BuildConfig;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.dao.TextAtDaoManager;

public class FcmUtil {
	/**
	 * Created by the first getInstance call; later calls return it whatever context they pass.
	 */
	private static FcmUtil inst;
	private final Context context;
	public static FcmUtil getInstance(Context context) {
		if (inst == null) {
			inst = new FcmUtil(context);
		}
		return inst;
	}

	private FcmUtil(Context context) {
		// Only the application context is kept, so the shared instance does not hold on to a
		// caller's activity or service.
		this.context = context.getApplicationContext();
	}

	public void initGcm(TextAt application) {
		if (!checkPlayServices()) {
			return;
		}

		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					// Runs once the token request finishes; a failed request ends here with
					// nothing stored or sent.
					if (!task.isSuccessful()) {
						return;
					}

					// Get new FCM registration token
					final String token = task.getResult();

					registerInBackground(application, token);
				});
	}

	private boolean checkPlayServices() {
		// Any exception here, including from showing the error notification, counts as Play
		// Services being unavailable.
		try {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (apiAvailability.isUserResolvableError(resultCode)) {
					// For errors the user can resolve, the system posts a notification leading to
					// the resolution; the method still reports false.
					apiAvailability.showErrorNotification(context, resultCode);
				}
				return false;
			}
		} catch(Exception e) {
			return false;
		}

        return true;
	}

	private void storeRegistrationId(final String regId) {
		final SharedPreferences prefs = context.getSharedPreferences("TEXTAT",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.apply();
	}

	private String getRegistrationId() {
		final SharedPreferences prefs = context.getSharedPreferences("TEXTAT",
				Context.MODE_PRIVATE);
		// A missing entry is returned as the empty string, so callers never get null.
		String registrationId = prefs.getString("registration_id", null);
		if (registrationId == null) {
			return "";
		}
		return registrationId;
	}

	private void registerInBackground(final TextAt application, final String fcmToken) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The token is saved locally before the upload, so it stays stored whatever the
				// server call does.
				storeRegistrationId(fcmToken);
				sendRegistrationIdToBackend(application, fcmToken);
				return null;
			}
		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend(final TextAt application, final String fcmToken) {
		// An empty or null token is never sent to the server.
		if (TextUtils.isEmpty(fcmToken)) {
			return;
		}

		Thread thread = new Thread(() -> {
            try {
                // The call runs on its own thread; its return value is unused and any exception it
                // throws is caught and ignored.
                application.getTextAtDaoManager().findOne(null, String.class, TextAtDaoManager.Type.POST,
                        BuildConfig.HOST_URL + "/api/me/push_token", new String[]{ "token", fcmToken });
            } catch (Exception e) {}
        });
		thread.start();
	}
}
