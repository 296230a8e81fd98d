/*
 * Immutable holder of three int values for one help page.
 */
package com.valralin.textat.model;

public class HelpPageUpload {

    private final int helpTitle;
    private final int helpContent;
    private final int helpContentImg;

    /**
     * The helpTitleId argument is stored in the field helpTitle and returned by getHelpTitleId.
     */
    public HelpPageUpload(int helpTitleId,int helpContent,int helpContentImg) {
        this.helpTitle = helpTitleId;
        this.helpContent = helpContent;
        this.helpContentImg = helpContentImg;
    }

    public int getHelpTitleId() {
        return helpTitle;
    }

    public int getHelpContent() {
        return helpContent;
    }

    public int getHelpContentImg() {
        return helpContentImg;
    }
}
