/*
 * Sends a KakaoTalk text message through the Kakao SDK's default-template sharing. The text
 * carries the current user's invite id, and one button links to the app with empty execution
 * parameters. A failure only prints the exception's stack trace, and success does nothing.
 */
package com.valralin.textat.business;

import android.app.Activity;
import android.content.Context;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.valralin.textat.TextAt;

public class KakaoLinkService {
    /**
     * context must be an Activity whose Application is TextAt with a user set, because the invite
     * id goes into the message text.
     */
    public static void sendKakaoTalkLink(Context context){

        String message = "[텍스트앳]" + "\n\n"
                + "카톡대화로 감정을 분석한다구요?? "
                + "신통방통한 텍스트앳 지금 경험해보세요!" + "\n" + "저의 초대코드 [" + ((TextAt) ((Activity)context).getApplication()).getCurrentUser().getInviteId() + "]를 넣으면 분석당근이 3개 :D";


        // The template's own link and the button's link are built separately; only the button sets
        // Android and iOS execution parameters.
        TextTemplate params = TextTemplate.newBuilder(message, LinkObject.newBuilder().build())
                .addButton(new ButtonObject("앱으로 이동", LinkObject.newBuilder()
                        .setAndroidExecutionParams("")
                        .setIosExecutionParams("")
                        .build())
                )
                .build();


        // The method returns void and both callbacks report nothing back, so callers learn neither
        // success nor failure.
        com.kakao.kakaolink.v2.KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                errorResult.getException().printStackTrace();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }
        });
    }
}
