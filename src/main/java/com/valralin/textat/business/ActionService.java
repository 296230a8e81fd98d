/*
 * Opens outside destinations from the app: social pages, messenger apps, store listings, policy
 * pages in a Custom Tab, an offerwall through TnkSession, and a prefilled support email. Each
 * method gets the Context or Activity that starts the target. Most methods try an app-specific
 * intent first and fall back to a web or store link when starting it throws. The only shared state
 * is the lazily created singleton, so the methods can be called in any order.
 */
package com.valralin.textat.business;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.valralin.textat.TextAt;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.User;
import com.tnkfactory.ad.TnkSession;

import java.util.List;
import java.util.Locale;

public class ActionService{

    /**
     * Singleton created on the first getInstance call; the class keeps no other state.
     */
    private static ActionService INST;

    public static ActionService getInstance() {
        if (INST == null) {
            INST = new ActionService();
        }

        return INST;
    }

    /**
     * Tries the app deep link first. Any exception while starting it, such as
     * ActivityNotFoundException when nothing handles the fb scheme, switches to the web link. An
     * exception from starting the web link is not caught and reaches the caller.
     */
    public void goFacebook(Context context, String facebookDeepLink, String webPageLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookDeepLink));
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageLink));
            context.startActivity(intent);
        }
    }

    /**
     * Both page methods pass a fixed deep link and web address pair to goFacebook; only the pair
     * differs between them.
     */
    public void goSORFacebook(Context context) {
        String facebookDeepLink = "fb://page/100000000000001";
        String webPageLink = "http://www.facebook.com/examplepage";

        goFacebook(context, facebookDeepLink, webPageLink);
    }

    public void goTextAtFacebook(Context context) {
        String facebookDeepLink = "fb://page/100000000000002";
        String webPageLink = "http://www.facebook.com/exampleapp";

        goFacebook(context, facebookDeepLink, webPageLink);
    }

    /**
     * Same app-first pattern as goFacebook: the twitter scheme is tried first, and on any failure
     * the web profile opens. A failure there propagates to the caller.
     */
    public void goTextAtTwitter(final Context context) {
        String uri = "twitter://user?screen_name=exampleapp";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/exampleapp")));
        }
    }

    /**
     * Opens the terms page in a Custom Tab with two fixed toolbar colors. goPrivacyPolicy builds
     * the identical color scheme and differs only in the URL constant.
     */
    public void goTermsOfService(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(Color.parseColor("#453631"))
                .setSecondaryToolbarColor(Color.parseColor("#332824"))
                .build();

        builder.setDefaultColorSchemeParams(params);

        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(context, Uri.parse(TextAtConst.POLICY_TERMS_OF_SERVICE));
    }

    public void goPrivacyPolicy(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(Color.parseColor("#453631"))
                .setSecondaryToolbarColor(Color.parseColor("#332824"))
                .build();

        builder.setDefaultColorSchemeParams(params);

        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(context, Uri.parse(TextAtConst.POLICY_PRIVACY));
    }

    /**
     * Starts the installed app through its launch intent, which getLaunchIntentForPackage returns
     * as null when the package has no launcher entry. The broad catch sends any failure to the
     * store listing, and if no activity handles the market link either, the method returns
     * silently.
     */
    public void goLine(Context context) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android"));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
            } catch (ActivityNotFoundException ex) {
                return;
            }
        }
    }

    /**
     * Same launch-or-store flow as goLine, for a different package.
     */
    public void goKakaoTalk(Context context) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk"));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
            } catch (ActivityNotFoundException ex) {
                return;
            }
        }
    }


    public void goKakaoTalkLink(Context context) {
        KakaoLinkService.sendKakaoTalkLink(context);
    }

    /**
     * Opens this app's store listing and does nothing if no activity handles the market scheme.
     */
    public void goTextAtStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valralin.textat"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
    }

    /**
     * Tries the custom sol.dl scheme first. If that fails it falls back to a store listing, and it
     * returns quietly when no activity handles that link either.
     */
    public void goSolOrMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("sol.dl://post"));
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valralin.soljr"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                return;
            }
        }
    }

    /**
     * Only whether getPackageInfo throws matters; any exception, typically NameNotFoundException
     * for an absent package, gives false.
     */
    public boolean isPackageInstalled(Context ctx, String pkgName) {
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The user id and the COPPA flag are set on TnkSession before the list is shown, so showAdList
     * comes last. user must be non-null.
     */
    public void goTnkFactory(User user, Activity context) {
        TnkSession.setUserName(context, user.getId());
        TnkSession.setCOPPA(context, true);
        TnkSession.showAdList(context, "무료 당근");
    }

    /**
     * The activity's application must be a TextAt, and getCurrentUser() must be non-null, or the
     * subject line throws.
     */
    public void launchWriteReport(Activity activity, boolean isNotBug) {
        final TextAt textAt = (TextAt)activity.getApplication();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");

        String to = "support@helpdesk.example";
        ResolveInfo foundResolveInfo = null;
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, 0);

        // Prefer a Gmail client if one is installed
        for (ResolveInfo info : resolveInfos) {
            // The loop does not break, so when several activities match, the last one in query
            // order is used. With no match the intent stays implicit and the system resolves it.
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                foundResolveInfo = info;
            }
        }

        if (foundResolveInfo != null) {
            emailIntent.setClassName(foundResolveInfo.activityInfo.packageName, foundResolveInfo.activityInfo.name);
        }

        // isNotBug selects which of two labels goes into the subject.
        String bugReportString = isNotBug ? "문의" : "버그리포트";

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        // The subject combines the current user's nickname, the chosen label, the device model,
        // the invite id and a fixed literal. getCurrentUser is called twice, so both calls must
        // return a user.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "[텍스트앳]"
                        + textAt.getCurrentUser().getNickname()
                        + "님의 " + bugReportString
                        + "(" + android.os.Build.MODEL + ","
                        + textAt.getCurrentUser().getInviteId() + ","
                        + "P2.2.0" + ")");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        // startActivity is not wrapped in a catch, so an ActivityNotFoundException on a device
        // with no text/plain sender reaches the caller.
        activity.startActivity(emailIntent);

    }

}
