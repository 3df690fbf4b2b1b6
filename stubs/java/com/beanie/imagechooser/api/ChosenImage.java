// Replacement for the image chooser library's result: the saved picture and its thumbnail.
package com.beanie.imagechooser.api;

public final class ChosenImage {

    private final String filePathOriginal;
    private final String fileThumbnail;

    ChosenImage(String filePathOriginal, String fileThumbnail) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
    }

    /** The scaled-down copy beside the picture, or null when no thumbnails were asked for. */
    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
