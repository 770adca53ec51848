/*
 * Checked wrapper signalling that a media item's EXIF data couldn't be read.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.data.models;

class ExifInfoNotFoundException extends Exception {
    ExifInfoNotFoundException(Exception e) {
        super("Unable to read exif info on media", e);
    }
}
