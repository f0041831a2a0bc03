/*
 * Builds a ColorStateList from a selector XML resource, resolving each item's color and applying
 * an optional alpha multiplier and an optional target L* lightness. createFromXml skips to the
 * root tag and hands off to createFromXmlInner. That method reads the selector's direct item
 * children in order and turns each item's remaining attributes into a state spec. It collects
 * specs and colors in two arrays that grow together. An item color that points at another color
 * state list is resolved recursively to that list's default color.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import attrs.StyleableArrays;

import convert.ColorSpaces;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.ToastUtil;

import zhiyitong.app.R;

public abstract class ColorStateListInflater {
    /**
     * Holds one TypedValue per thread, so resource lookups in the item loop reuse it instead of
     * allocating. The ThreadLocal is raw-typed, hence the cast on read.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();

    public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        int next;
        // Skips whitespace, comments and processing instructions until the first tag. A document
        // with no element ends in the exception below.
        do {
            next = xmlResourceParser.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            return createFromXmlInner(resources, xmlResourceParser, asAttributeSet, theme);
        }
        throw new XmlPullParserException("No start tag found");
    }

    public static ColorStateList createFromXmlInner(Resources resources, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = xmlResourceParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items must sit exactly one level below the selector. Deeper tags are skipped, and the
        // loop ends at the selector's end tag.
        int innerDepth = xmlResourceParser.getDepth() + 1;
        // Both arrays start with room for 20 entries and are grown together further down.
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int count = 0;
        while (true) {
            int next = xmlResourceParser.next();
            if (next == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = xmlResourceParser.getDepth();
            if (depth < innerDepth && next == XmlPullParser.END_TAG) {
                break;
            }
            // 2 is XmlPullParser.START_TAG, so only item start tags at the inner depth pass.
            if (next != 2 || depth > innerDepth || !xmlResourceParser.getName().equals("item")) {
                continue;
            }
            int[] itemAttrs = StyleableArrays.colorStateListItem;
            // With a theme, theme attribute references in the item can resolve; without one, the
            // attributes are read from resources alone.
            TypedArray obtainAttributes = theme == null ? resources.obtainAttributes(attributeSet, itemAttrs) : theme.obtainStyledAttributes(attributeSet, itemAttrs, 0, 0);
            // Index 0 holds the color. -1 means it was given as a direct value rather than a
            // resource reference.
            int resourceId = obtainAttributes.getResourceId(0, -1);
            int color;
            resolveColor:
            {
                if (resourceId != -1) {
                    TypedValue value = (TypedValue) typedValueCache.get();
                    if (value == null) {
                        value = new TypedValue();
                        typedValueCache.set(value);
                    }
                    resources.getValue(resourceId, value, true);
                    // Types 28..31 are plain color values; anything else may be a nested color state list
                    if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
                        // A reference that isn't a plain color is parsed as its own selector. If
                        // that throws, the catch falls through to reading the attribute directly.
                        try (XmlResourceParser nested = resources.getXml(resourceId)) {
                            color = createFromXml(resources, nested, theme).getDefaultColor();
                            break resolveColor;
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Color.MAGENTA is the fallback when no color can be read.
                color = obtainAttributes.getColor(0, Color.MAGENTA);
            }
            float alphaMod;
            // Alpha is taken from index 1 if present, else from index 3, else it is 1.0, meaning
            // unchanged.
            if (obtainAttributes.hasValue(1)) {
                alphaMod = obtainAttributes.getFloat(1, 1.0f);
            } else {
                alphaMod = obtainAttributes.hasValue(3) ? obtainAttributes.getFloat(3, 1.0f) : 1.0f;
            }
            // From Android 12 (S), index 2 is used when it is set; otherwise index 4. -1 means no
            // L* was requested.
            float lStar = obtainAttributes.getFloat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && obtainAttributes.hasValue(2) ? 2 : 4, -1.0f);
            obtainAttributes.recycle();
            int attributeCount = attributeSet.getAttributeCount();
            int[] stateSet = new int[attributeCount];
            int stateCount = 0;
            for (int index = 0; index < attributeCount; index++) {
                int attributeNameResource = attributeSet.getAttributeNameResource(index);
                // Attributes with these four ids are kept out of the state spec. Every other
                // attribute becomes a state id, negated when its boolean value is false, so a
                // false flag matches when that state is not set.
                if (!(attributeNameResource == 16843173 || attributeNameResource == 16843551 || attributeNameResource == R.attr.ah || attributeNameResource == R.attr.f6)) {
                    int nextCount = stateCount + 1;
                    if (!attributeSet.getAttributeBooleanValue(index, false)) {
                        attributeNameResource = -attributeNameResource;
                    }
                    stateSet[stateCount] = attributeNameResource;
                    stateCount = nextCount;
                }
            }
            // Cuts the array to the stateCount entries actually written.
            int[] trimStateSet = StateSet.trimStateSet(stateSet, stateCount);
            boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
            // Color adjustment is skipped only when alpha is exactly 1.0 and no L* within 0..100
            // was given.
            if (!(alphaMod == 1.0f && !hasLStar)) {
                // Scales and rounds, then clamps to 0..255. Alpha 200 with multiplier 0.5 gives
                // (int)(100 + 0.5) = 100.
                int scaledAlpha = (int) ((((float) Color.alpha(color)) * alphaMod) + 0.5f);
                int alpha = 0;
                if (scaledAlpha >= 0) {
                    alpha = 255;
                    if (scaledAlpha <= 255) {
                        alpha = scaledAlpha;
                    }
                }
                applyLStar:
                if (hasLStar) {
                    PerceptualColor source = PerceptualColor.fromColor(color);
                    ViewConditions conditions = ViewConditions.DEFAULT;
                    float maxChroma = source.chroma;
                    // A source with chroma under 1, or an L* that rounds to 0 or 100, skips the
                    // search and takes the gray fallback below.
                    if (!(maxChroma < 1.0d || Math.round(lStar) <= 0.0d || Math.round(lStar) >= 100.0d)) {
                        float sourceHue = source.hue;
                        float hue = sourceHue < 0.0f ? 0.0f : Math.min(360.0f, sourceHue);
                        float chroma = maxChroma;
                        PerceptualColor best = null;
                        boolean firstPass = true;
                        float minChroma = 0.0f;
                        // Search on chroma, with an inner search on lightness for each chroma tried
                        while (Math.abs(minChroma - maxChroma) >= 0.4f) {
                            float lStarDiff = 1000.0f;
                            float deltaE = 1000.0f;
                            float low = 0.0f;
                            float high = 100.0f;
                            PerceptualColor match = null;
                            // Bisects lightness J over 0..100 until the range is under 0.01,
                            // moving up when the candidate is darker than the target.
                            while (Math.abs(low - high) > 0.01f) {
                                float mid = ((high - low) / 2.0f) + low;
                                int candidate = PerceptualColor.fromJch(mid, chroma, hue).toColor(ViewConditions.DEFAULT);
                                float red = ToastUtil.linearize(Color.red(candidate));
                                float green = ToastUtil.linearize(Color.green(candidate));
                                float blue = ToastUtil.linearize(Color.blue(candidate));
                                float[] row = ToastUtil.srgbToXyz[1];
                                // Y is taken from the middle row of srgbToXyz and divided by 100,
                                // then turned into L* by the CIE formula: linear below 0.008856,
                                // cube root above. For example, y = 1 gives 116 - 16 = 100.
                                float y = (blue * row[2] + (green * row[1] + red * row[0])) / 100.0f;
                                float candidateLStar;
                                if (y <= 0.008856452f) {
                                    candidateLStar = y * 903.2963f;
                                } else {
                                    candidateLStar = ((float) Math.cbrt(y)) * 116.0f - 16.0f;
                                }
                                float diff = Math.abs(lStar - candidateLStar);
                                // Only candidates within 0.2 of the target L* are considered, and
                                // they are then checked for hue drift.
                                if (diff < 0.2f) {
                                    PerceptualColor found = PerceptualColor.fromColor(candidate);
                                    PerceptualColor reference = PerceptualColor.fromJch(found.lightness, found.chroma, hue);
                                    float dJ = found.jStar - reference.jStar;
                                    float dA = found.aStar - reference.aStar;
                                    float dB = found.bStar - reference.bStar;
                                    // Measures the distance in J*a*b* between the candidate and
                                    // the same lightness and chroma at the requested hue, scaled
                                    // as 1.41·d^0.63. A match needs a distance of 1.0 or less.
                                    float distance = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);
                                    if (distance <= 1.0f) {
                                        deltaE = distance;
                                        match = found;
                                        lStarDiff = diff;
                                    }
                                }
                                // Both values are only 0 after an exact match, so the lightness
                                // search stops early then.
                                if (lStarDiff == 0.0f && deltaE == 0.0f) {
                                    break;
                                }
                                if (candidateLStar < lStar) {
                                    low = mid;
                                } else {
                                    high = mid;
                                }
                            }
                            // The first pass tries the source chroma, and a match there is used at
                            // once. Otherwise chroma is bisected between 0 and the source chroma,
                            // keeping the highest one that still matched, until the bounds are
                            // within 0.4.
                            if (firstPass) {
                                if (match != null) {
                                    color = match.toColor(conditions);
                                    break applyLStar;
                                }
                                chroma = ((maxChroma - minChroma) / 2.0f) + minChroma;
                                firstPass = false;
                            } else {
                                if (match == null) {
                                    // No match means the chroma is too high, so the upper bound
                                    // drops. A match raises the lower bound and is remembered in
                                    // best.
                                    maxChroma = chroma;
                                } else {
                                    best = match;
                                    minChroma = chroma;
                                }
                                chroma = ((maxChroma - minChroma) / 2.0f) + minChroma;
                            }
                        }
                        if (best != null) {
                            color = best.toColor(conditions);
                            break applyLStar;
                        }
                    }
                    // No fitting color found: use a gray of the requested L*
                    if (lStar < 1.0f) {
                        // -16777216 is opaque black (0xFF000000) and -1 is opaque white; the alpha
                        // is replaced below in both cases.
                        color = -16777216;
                    } else if (lStar > 99.0f) {
                        color = -1;
                    } else {
                        // Inverts the L* formula. For L* 50, fy = 66/116 ≈ 0.569 and Y ≈ 0.184,
                        // and X and Z take the same ratio, which gives a gray at the white point.
                        float fy = (lStar + 16.0f) / 116.0f;
                        float yValue = lStar > 8.0f ? fy * fy * fy : lStar / 903.2963f;
                        float cube = fy * fy * fy;
                        boolean aboveEpsilon = cube > 0.008856452f;
                        float xValue = aboveEpsilon ? cube : ((fy * 116.0f) - 16.0f) / 903.2963f;
                        float zValue = cube;
                        if (!aboveEpsilon) {
                            zValue = ((fy * 116.0f) - 16.0f) / 903.2963f;
                        }
                        float[] white = ToastUtil.whitePoint;
                        color = ColorSpaces.xyzToColor(xValue * white[0], yValue * white[1], zValue * white[2]);
                    }
                }
                // Keeps the RGB of the adjusted color and puts the computed alpha on top.
                color = (alpha << 24) | (16777215 & color);
            }
            int newCount = count + 1;
            if (newCount > colors.length) {
                // Grows to 8 for small counts and otherwise doubles. When the 21st item arrives,
                // both arrays grow from 20 to 40.
                int[] grownColors = new int[(count <= 4 ? 8 : count * 2)];
                System.arraycopy(colors, 0, grownColors, 0, count);
                colors = grownColors;
            }
            colors[count] = color;
            if (newCount > stateSpecs.length) {
                Class<?> componentType = stateSpecs.getClass().getComponentType();
                // Allocated by reflection from the component type, which is int[], so the new
                // array can hold state specs.
                int[][] grownSpecs = (int[][]) Array.newInstance(componentType, (count <= 4 ? 8 : count * 2));
                System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
                stateSpecs = grownSpecs;
            }
            stateSpecs[count] = trimStateSet;
            count = newCount;
        }
        // Copies into exact-length arrays so the list holds only the items read. A selector with
        // no items gives an empty list.
        int[] finalColors = new int[count];
        int[][] finalSpecs = new int[count][];
        System.arraycopy(colors, 0, finalColors, 0, count);
        System.arraycopy(stateSpecs, 0, finalSpecs, 0, count);
        return new ColorStateList(finalSpecs, finalColors);
    }
}
