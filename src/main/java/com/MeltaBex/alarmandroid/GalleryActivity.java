package com.MeltaBex.alarmandroid;

/**
 * Adds nothing to the library gallery activity; it only gives it a class in this package.
 */
public class GalleryActivity extends com.speryans.gallery.GalleryActivity {
}
