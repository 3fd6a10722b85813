/*
 * Plain holder of a photo's local path and its selected and uploaded flags.
 */
package com.dranevex.yixuedai.model;

/**
 * The local draft of one photo to upload.
 */
public class ApplyImage {

    public String imagePath;

    public boolean isSelected;

    public boolean isUploaded;
}
