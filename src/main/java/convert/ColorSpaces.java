/*
 * Converts XYZ to sRGB by a matrix, then gamma encoding and clamping per channel.
 */
package convert;

import android.graphics.Color;

public final class ColorSpaces {
    // XYZ (D65, Y 0..100) to an opaque sRGB colour
    public static int xyzToColor(float x, float y, float z) {
        // Example: the D65 white 95.047, 100, 108.883 gives r, g and b near 1.0, hence 255 each.
        float r = (3.2406f * x - 1.5372f * y - 0.4986f * z) / 100.0f;
        float g = (-0.9689f * x + 1.8758f * y + 0.0415f * z) / 100.0f;
        float b = (0.0557f * x - 0.2040f * y + 1.0570f * z) / 100.0f;
        return Color.rgb(channel(r), channel(g), channel(b));
    }

    private static int channel(float linear) {
        double value = linear > 0.0031308f ? 1.055 * Math.pow(linear, 1 / 2.4) - 0.055 : 12.92 * linear;
        // Out-of-gamut values are clamped into 0..255.
        return (int) Math.max(0, Math.min(255, Math.round(value * 255)));
    }
}
