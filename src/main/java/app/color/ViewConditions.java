/*
 * Computes once, at class load, the CAM16 viewing-condition constants that PerceptualColor's
 * conversions read. The constructor starts from ToastUtil's white point and a fixed background,
 * derives the adaptation degree, luminance adaptation FL and the background and surround factors,
 * then the achromatic response of white. The single instance DEFAULT is the only way to get one.
 */
package app.color;

import util.ToastUtil;

/** CAM16 viewing conditions: D65 white, the adapting field of a mid grey (L* 50), average surround. */
public final class ViewConditions {
    public static final ViewConditions DEFAULT = new ViewConditions();

    public final float n;
    public final float aw;
    public final float nbb;
    public final float c;
    public final float nc;
    public final float fl;
    public final float flRoot;
    public final float z;
    public final float[] rgbD = new float[3];

    private ViewConditions() {
        float[] white = ToastUtil.whitePoint;
        // A background of L* 50 as relative luminance: 100 × (66/116)^3, about 18.42.
        float backgroundY = 100.0f * (float) Math.pow(66.0 / 116.0, 3);
        // Adapting luminance from that background: 200/π × 0.1842, about 11.72.
        float adaptingLuminance = (float) (200.0 / Math.PI * backgroundY / 100.0);
        float[] whiteRgb = PerceptualColor.toCam16Rgb(white[0], white[1], white[2]);
        nc = 1.0f;
        c = 0.69f;
        // Degree of adaptation, clamped to [0, 1].
        float d = Math.max(0.0f, Math.min(1.0f,
                nc * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f))));
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        fl = k4 * adaptingLuminance + 0.1f * (1.0f - k4) * (1.0f - k4) * (float) Math.cbrt(5.0 * adaptingLuminance);
        flRoot = (float) Math.pow(fl, 0.25);
        // Background relative to the white point's Y; with a white Y of 100 this is about 0.184.
        n = backgroundY / white[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] adapted = new float[3];
        for (int i = 0; i < 3; i++) {
            // Per-channel factor scaling a cone response towards the adapted white; fromColor()
            // multiplies by it and toColor() divides by it.
            rgbD[i] = d * 100.0f / whiteRgb[i] + 1.0f - d;
            float factor = (float) Math.pow(fl * rgbD[i] * whiteRgb[i] / 100.0, 0.42);
            adapted[i] = 400.0f * factor / (factor + 27.13f);
        }
        aw = (2.0f * adapted[0] + adapted[1] + 0.05f * adapted[2]) * nbb;
    }
}
