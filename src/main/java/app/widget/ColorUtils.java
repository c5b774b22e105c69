package app.widget;

import android.graphics.Color;

import widget.Color2;

public class ColorUtils {

    /**
     * A null or empty value becomes Color.TRANSPARENT, which is 0, fully transparent black.
     */
    public static int toColor(Color2 value) {
        return toColor(value, Color.TRANSPARENT);
    }

    public static int toColor(Color2 value, int defaultValue) {
        if ((value == null) || (value.isEmpty())) {
            return defaultValue;
        } else {
            return Color.argb(value.getA(), value.getR(), value.getG(), value.getB());
        }
    }
}
