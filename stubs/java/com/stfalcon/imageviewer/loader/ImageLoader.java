/*
 * Stand-in for StfalconImageViewer (com.github.stfalcon-studio, not served by the registries here):
 * the members that the project calls, as a full-screen pager of images.
 */
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
