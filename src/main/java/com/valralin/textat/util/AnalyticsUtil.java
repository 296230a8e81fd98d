/*
 * Sends the given user's id and two derived user properties to Firebase Analytics. Sex becomes
 * "MALE" or "FEMALE", and job becomes a coarse age bucket. Any exception thrown along the way is
 * caught and discarded, so callers never see a failure from init.
 */
package com.valralin.textat.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valralin.textat.model.User;

public class AnalyticsUtil {
    public static void init(Context context, User user) {
        try {
            FirebaseAnalytics.getInstance(context).setUserId(user.getId());

            FirebaseAnalytics.getInstance(context).setUserProperty("gender", user.getSex().equals(User.Sex.MALE) ? "MALE" : "FEMALE");

            // Job maps to a fixed age bucket: STUDENT gives "10", COLLEGIAN "20", CIVILIAN "30".
            // Any other job value leaves the "age" property untouched.
            switch (user.getJob()) {
                case STUDENT:
                    FirebaseAnalytics.getInstance(context).setUserProperty("age", String.valueOf(10));
                    break;
                case COLLEGIAN:
                    FirebaseAnalytics.getInstance(context).setUserProperty("age", String.valueOf(20));
                    break;
                case CIVILIAN:
                    FirebaseAnalytics.getInstance(context).setUserProperty("age", String.valueOf(30));
                    break;
            }

        } catch (Exception e) {

        }
    }
}
