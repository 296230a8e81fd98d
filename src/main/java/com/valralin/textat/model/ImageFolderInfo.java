/*
 * Describes one image folder by its path, the path of a first image and a running image count.
 */
package com.valralin.textat.model;

public class ImageFolderInfo {
    private final String path;
    private final String firstImgPath;
    private int imageCnt;

    public ImageFolderInfo(String path, String firstImgPath) {
        this.path = path;
        this.firstImgPath = firstImgPath;
        // The count starts at 1, counting the image given as firstImgPath, and each
        // increaseImageCnt call adds one.
        imageCnt = 1;
    }

    public String getPath() {
        return path;
    }

    public String getFirstImgPath() {
        return firstImgPath;
    }

    public void increaseImageCnt() {
        imageCnt++;
    }

    public int getImageCnt() {
        return imageCnt;
    }

}
