/*
 * Immutable holder of five int values for one help page, each set once in the constructor and read
 * back through its own getter.
 */
package com.valralin.textat.model;

public class HelpPageStart {

    private final int helpTitleId;
    private final int helpImageId;
    private final int helpContent;
    private final int imageSize;
    private final int contentTopMargin;


    /**
     * Values are stored as passed with no check, so any int, including 0 or a negative, is
     * accepted.
     */
    public HelpPageStart(int helpTitleId, int helpImageId, int helpContent, int imageSize, int contentTopMargin) {
        this.helpTitleId = helpTitleId;
        this.helpImageId = helpImageId;
        this.helpContent = helpContent;
        this.imageSize = imageSize;
        this.contentTopMargin = contentTopMargin;
    }

    public int getHelpTitleId() {
        return helpTitleId;
    }

    public int getHelpImageId() {
        return helpImageId;
    }

    public int getHelpContent() {
        return helpContent;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getContentTopMargin() {
        return contentTopMargin;
    }
}
