// Stand-in for the Kakao link SDK (not served by any registry): a message template to share.
package com.kakao.message.template;

public interface TemplateParams {
    /** The message as the receiving app gets it: the text, then each button's title and link. */
    String toSharedText(String appLink);
}
