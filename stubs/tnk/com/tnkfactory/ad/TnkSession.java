// Stand-in for the Tnk ad SDK (not served by any registry; an ad service is not rebuilt here):
// it takes the session settings and shows no offer wall.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
    public static void setUserName(Context context, String userName) {
    }

    public static void setCOPPA(Context context, boolean coppa) {
    }

    public static void showAdList(Activity activity, String title) {
    }
}
