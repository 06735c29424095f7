package com.zenvivex.mirelia.infrastructure.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.infrastructure.models.Image;
import com.zenvivex.mirelia.shared.ImageType;

import java.util.List;

public class ImageHelper {
    public static int getWidthPixels(View view) {
        int width = view.getMeasuredWidth();
        if (width == 0) { // not measured, yet
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.measure(toMeasureSpec(params.width), toMeasureSpec(params.height));
            width = view.getMeasuredWidth();
        }
        return width;
    }

    private static int toMeasureSpec(int size) {
        return size >= 0
                ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Choose most suitable image by the target view width
     *
     * @param images candidate images
     * @param view   show the image inside
     */
    public static Image getImage(List<Image> images, View view) {
        int width = getWidthPixels(view);
        return getImage(images, width);
    }

    /**
     * Choose most suitable image for the target width
     */
    public static Image getImage(List<Image> images, int width) {
        if (images == null) {
            return null;
        }

        Image image;

        ImageType type;
        // The retry goes back through this same method, so a missing size climbs upward one step
        // at a time. For example, width 500 tries image_320, then 640, 750 and 1242, but never a
        // smaller size or card_1242.
        int nextType = 120; // width to retry with when the chosen type is missing

        // A caller may pass MATCH_PARENT (-1) instead of a pixel width; it selects card_1242 with
        // no fallback.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            type = ImageType.card_1242;
            nextType = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width >= 1242 || width == 0) {
            type = ImageType.image_1242;
            nextType = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width >= 750) {
            type = ImageType.image_750;
            nextType = 1242;
        } else if (width >= 640) {
            type = ImageType.image_640;
            nextType = 750;
        } else if (width >= 320) {
            type = ImageType.image_320;
            nextType = 640;
        } else if (width >= 240) {
            type = ImageType.image_240;
            nextType = 320;
        } else if (width >= 180) {
            type = ImageType.image_180;
            nextType = 240;
        } else if (width >= 120) {
            type = ImageType.image_120;
            nextType = 180;
        } else {
            type = ImageType.image_90;
        }

        image = getImage(images, type);
        if (image == null && nextType != ViewGroup.LayoutParams.MATCH_PARENT) {
            image = getImage(images, nextType); // return next best one
        }

        return image;
    }

    /**
     * Extract single image by ImageType. Return null if no such image.
     *
     * @param type target ImageType
     */
    public static Image getImage(List<Image> images, ImageType type) {
        if (images == null) {
            return null;
        }

        for (Image image : images) {
            // The first match wins if the list holds several images of one type.
            if (image.getType() == type) {
                return image;
            }
        }

        return null;
    }
}
