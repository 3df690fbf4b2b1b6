// Replacement for the image chooser library's callback: the picture made, or why none was.
package com.beanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
