/*
 * Keeps Image objects keyed by their hash string, with static helpers to decode Base64 into a
 * Bitmap and to rescale one. addAll replaces the whole contents, and lookupValue then maps an int
 * id to the stored image data.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.Image;

public class ImageCache {

    private Map<String, Image> entries = new HashMap<>();

    public static Bitmap scale(Bitmap image, float scale) {
        Bitmap imageScaled = image;
        // A scale of 1, or any value at or below zero, returns the same bitmap. A scale of 0.5 on
        // a 201x100 image gives 100x50, since the cast truncates.
        if ((scale != 1.0f) && (scale > 0.0f)) {
            int width = (int) (image.getWidth() * scale);
            int height = (int) (image.getHeight() * scale);
            imageScaled = Bitmap.createScaledBitmap(image, width, height, true);
        }
        return imageScaled;
    }

    public static Bitmap decodeBase64(String encoded) {
        byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public void clear() {
        entries.clear();
    }

    public boolean hasKey(String key) {
        return entries.containsKey(key);
    }

    public boolean contains(Image checkImage ) {
        return entries.containsKey( checkImage.getImageHash());
    }

    /**
     * The value -1 means no image. Any other id matches only an Image whose hash is exactly its
     * decimal text, so 42 finds hash "42".
     */
    public String lookupValue(int key) {
        String result = null;
        if (key != -1) {
            String imageKey = String.valueOf(key);
            if (hasKey(imageKey)) {
                result = entries.get(imageKey).getImageData();
            }
        }
        return result;
    }

    /**
     * Clears first, so a null list leaves the cache empty. Of two images with the same hash, the
     * first one is kept.
     */
    public void addAll(List<Image> imageMap) {
        clear();
        if (imageMap != null) {
            for (Image image : imageMap) {
                if (!contains(image)) {
                    entries.put(image.getImageHash(), image);
                }
            }
        }
    }
}
