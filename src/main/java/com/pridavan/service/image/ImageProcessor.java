package com.pridavan.service.image;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the form shown for one image type.
 */
public interface ImageProcessor
{
    /**
     * Process the given bitmap and return a new Bitmap object
     * 
     * @return New Bitmap object
     */
    Bitmap processImage(Bitmap bit);
}
