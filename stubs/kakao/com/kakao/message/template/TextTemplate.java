// Stand-in for the Kakao link SDK (not served by any registry): a text message with buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class TextTemplate implements TemplateParams {
    private final String text;
    private final List<ButtonObject> buttons = new ArrayList<>();

    private TextTemplate(String text) {
        this.text = text;
    }

    /**
     * This stub ignores the link argument, unlike the Kakao SDK, which keeps it as the message's
     * own link.
     */
    public static Builder newBuilder(String text, LinkObject link) {
        return new Builder(new TextTemplate(text));
    }

    @Override
    public String toSharedText(String appLink) {
        StringBuilder shared = new StringBuilder(text);
        for (ButtonObject button : buttons) {
            String link = button.link.appLink(appLink);
            shared.append("\n\n").append(button.title);
            if (link != null) {
                shared.append(": ").append(link);
            }
        }
        return shared.toString();
    }

    public static class Builder {
        private final TextTemplate template;

        Builder(TextTemplate template) {
            this.template = template;
        }

        public Builder addButton(ButtonObject button) {
            template.buttons.add(button);
            return this;
        }

        public TextTemplate build() {
            return template;
        }
    }
}
