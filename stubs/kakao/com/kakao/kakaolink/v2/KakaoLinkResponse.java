// Stand-in for the Kakao link SDK (not served by any registry): a sent link message.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
