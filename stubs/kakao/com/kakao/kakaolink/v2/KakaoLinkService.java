// Stand-in for the Kakao link SDK (not served by any registry): hands the message on to KakaoTalk
// as a plain text share, with each button's link to this app ("kakao<app key>://kakaolink").
package com.kakao.kakaolink.v2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appLink = "kakao" + info.metaData.getString("com.kakao.sdk.AppKey") + "://kakaolink";
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .setPackage("com.kakao.talk")
                    .putExtra(Intent.EXTRA_TEXT, params.toSharedText(appLink));
            context.startActivity(intent);
            callback.onSuccess(new KakaoLinkResponse());
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(e));
        }
    }
}
