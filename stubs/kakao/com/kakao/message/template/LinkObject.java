// Stand-in for the Kakao link SDK (not served by any registry): where a template's link leads.
package com.kakao.message.template;

public class LinkObject {
    private String androidExecutionParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The app link with the execution parameters, or null when the link does not open the app. */
    String appLink(String appLink) {
        if (androidExecutionParams == null) {
            return null;
        }
        return androidExecutionParams.isEmpty() ? appLink : appLink + "?" + androidExecutionParams;
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setAndroidExecutionParams(String params) {
            link.androidExecutionParams = params;
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            return this;
        }

        public LinkObject build() {
            return link;
        }
    }
}
