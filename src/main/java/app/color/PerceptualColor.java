/*
 * Converts between packed ARGB colours and CAM16 appearance values. fromColor() linearises the
 * sRGB channels, goes to XYZ and to CAM16 RGB, applies the default viewing conditions' adaptation,
 * and derives hue, lightness J and chroma; fromJch() then adds the UCS coordinates. toColor() runs
 * the same chain backwards under any given ViewConditions and hands the XYZ result to ColorSpaces.
 * ViewConditions itself calls toCam16Rgb() to adapt its white point, so both classes share the
 * forward matrix.
 */
package app.color;

import android.graphics.Color;

import convert.ColorSpaces;

import util.ToastUtil;

/** A colour in CAM16: hue, chroma and lightness J, with its CAM16-UCS coordinates J*, a*, b*. */
public final class PerceptualColor {
    /**
     * Row-major matrix taking XYZ to CAM16's RGB; CAM16_RGB_TO_XYZ below is its inverse and is
     * used only by toColor().
     */
    private static final float[][] XYZ_TO_CAM16_RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    private static final float[][] CAM16_RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}};

    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float jStar;
    public final float aStar;
    public final float bStar;

    private PerceptualColor(float hue, float chroma, float lightness, float jStar, float aStar, float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jStar = jStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    /**
     * Package-private so ViewConditions can convert its white point with the same matrix.
     */
    static float[] toCam16Rgb(float x, float y, float z) {
        return multiply(XYZ_TO_CAM16_RGB, x, y, z);
    }

    /**
     * Plain matrix-by-column-vector product, one output per row of m.
     */
    private static float[] multiply(float[][] m, float a, float b, float c) {
        return new float[]{
                a * m[0][0] + b * m[0][1] + c * m[0][2],
                a * m[1][0] + b * m[1][1] + c * m[1][2],
                a * m[2][0] + b * m[2][1] + c * m[2][2]};
    }

    /**
     * The alpha byte is ignored, since only the red, green and blue channels are read.
     */
    public static PerceptualColor fromColor(int color) {
        ViewConditions vc = ViewConditions.DEFAULT;
        float[] linear = {ToastUtil.linearize(Color.red(color)), ToastUtil.linearize(Color.green(color)),
                ToastUtil.linearize(Color.blue(color))};
        float[] xyz = multiply(ToastUtil.srgbToXyz, linear[0], linear[1], linear[2]);
        float[] rgb = toCam16Rgb(xyz[0], xyz[1], xyz[2]);
        float[] adapted = new float[3];
        for (int i = 0; i < 3; i++) {
            float d = vc.rgbD[i] * rgb[i];
            // The power is taken of the magnitude and the sign restored below, so a negative
            // response stays negative instead of giving NaN.
            float factor = (float) Math.pow(vc.fl * Math.abs(d) / 100.0, 0.42);
            adapted[i] = Math.signum(d) * 400.0f * factor / (factor + 27.13f);
        }
        float a = (11.0f * adapted[0] - 12.0f * adapted[1] + adapted[2]) / 11.0f;
        float b = (adapted[0] + adapted[1] - 2.0f * adapted[2]) / 9.0f;
        float u = (20.0f * adapted[0] + 20.0f * adapted[1] + 21.0f * adapted[2]) / 20.0f;
        float p2 = (40.0f * adapted[0] + 20.0f * adapted[1] + adapted[2]) / 20.0f;
        float hue = (float) Math.toDegrees(Math.atan2(b, a));
        // Folds atan2's range into [0, 360): an angle of -30 degrees becomes 330.
        hue = hue < 0.0f ? hue + 360.0f : hue >= 360.0f ? hue - 360.0f : hue;
        float j = 100.0f * (float) Math.pow(p2 * vc.nbb / vc.aw, vc.c * vc.z);
        // Hues under 20.14 degrees are shifted up by 360 for the eccentricity term; the cosine is
        // periodic, so toColor() can use the plain hue.
        float huePrime = hue < 20.14f ? hue + 360.0f : hue;
        float eHue = 0.25f * (float) (Math.cos(Math.toRadians(huePrime) + 2.0) + 3.8);
        float t = 50000.0f / 13.0f * eHue * vc.nc * vc.nbb * (float) Math.hypot(a, b) / (u + 0.305f);
        float alpha = (float) (Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73));
        // Chroma is alpha scaled by the square root of J/100; at J = 25 that factor is 0.5.
        return fromJch(j, alpha * (float) Math.sqrt(j / 100.0), hue);
    }

    /**
     * Hue is kept as given, in degrees and not wrapped, and the colourfulness M uses the default
     * conditions' FL^0.25 whatever conditions the colour came from.
     */
    public static PerceptualColor fromJch(float lightness, float chroma, float hue) {
        float m = chroma * ViewConditions.DEFAULT.flRoot;
        float mStar = (float) (Math.log1p(0.0228 * m) / 0.0228);
        double radians = Math.toRadians(hue);
        // J* = 1.7J / (1 + 0.007J): J = 50 gives 85 / 1.35, about 62.96.
        return new PerceptualColor(hue, chroma, lightness, 1.7f * lightness / (1.0f + 0.007f * lightness),
                mStar * (float) Math.cos(radians), mStar * (float) Math.sin(radians));
    }

    public int toColor(ViewConditions vc) {
        // A chroma or lightness of zero forces alpha to zero, which also avoids dividing by
        // sqrt(0) for black.
        float alpha = chroma == 0.0f || lightness == 0.0f ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.0 / 0.9);
        double radians = Math.toRadians(hue);
        float eHue = 0.25f * (float) (Math.cos(radians + 2.0) + 3.8);
        float ac = vc.aw * (float) Math.pow(lightness / 100.0, 1.0 / vc.c / vc.z);
        float p1 = eHue * 50000.0f / 13.0f * vc.nc * vc.nbb;
        float p2 = ac / vc.nbb;
        float sin = (float) Math.sin(radians);
        float cos = (float) Math.cos(radians);
        // Solves for the magnitude gamma of the opponent coordinates a and b from t, the hue and
        // the achromatic signal p2.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * cos + 108.0f * t * sin);
        float a = gamma * cos;
        float b = gamma * sin;
        float[] adapted = {(460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f,
                (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f,
                (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f};
        float[] rgb = new float[3];
        for (int i = 0; i < 3; i++) {
            // Where an adapted value exceeds 400 in magnitude the denominator turns negative, and
            // the base is clamped to 0.
            float base = Math.max(0.0f, 27.13f * Math.abs(adapted[i]) / (400.0f - Math.abs(adapted[i])));
            rgb[i] = Math.signum(adapted[i]) * 100.0f / vc.fl * (float) Math.pow(base, 1.0 / 0.42) / vc.rgbD[i];
        }
        float[] xyz = multiply(CAM16_RGB_TO_XYZ, rgb[0], rgb[1], rgb[2]);
        // ColorSpaces turns the XYZ triple into the packed colour int.
        return ColorSpaces.xyzToColor(xyz[0], xyz[1], xyz[2]);
    }
}
