// Stand-in for the Tnk ad SDK (not served by any registry; an ad service is not rebuilt here):
// it takes the session settings and opens an offer wall that has no ads to offer.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class TnkSession {
    public static void setUserName(Context context, String userName) {
    }

    public static void setCOPPA(Context context, boolean coppa) {
    }

    public static void showAdList(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage("지금 참여할 수 있는 광고가 없어요.")
                .setPositiveButton("확인", null).show();
    }
}
