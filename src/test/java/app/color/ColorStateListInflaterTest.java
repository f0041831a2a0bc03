package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import zhiyitong.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListInflaterTest {
    private static final int BLUE = 0xFF1976D2;
    private static final int ENABLED = android.R.attr.state_enabled;

    private static ColorStateList inflate(int id) throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return ColorStateListInflater.createFromXml(resources, resources.getXml(id), RuntimeEnvironment.getApplication().getTheme());
    }

    /** CIE L* of an sRGB colour. */
    private static double lStar(int color) {
        double y = 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
        return y <= 216.0 / 24389.0 ? y * 24389.0 / 27.0 : 116.0 * Math.cbrt(y) - 16.0;
    }

    private static double linear(int channel) {
        double value = channel / 255.0;
        return value <= 0.04045 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    @Test
    public void selectorItemsBecomeColoursByState() throws Exception {
        ColorStateList colours = inflate(R.color.button_text);
        assertEquals(BLUE, colours.getDefaultColor());
        assertEquals(BLUE, colours.getColorForState(new int[]{ENABLED}, 0));
        assertTrue(colours.isStateful());
    }

    @Test
    public void alphaAloneScalesTheColoursAlpha() throws Exception {
        int disabled = inflate(R.color.button_text).getColorForState(new int[0], 0);
        assertEquals(Color.argb(97, 0x19, 0x76, 0xD2), disabled);
    }

    @Test
    public void lStarMovesTheColourToThatToneKeepingItsHue() throws Exception {
        int pressed = inflate(R.color.button_text).getColorForState(new int[]{android.R.attr.state_pressed, ENABLED}, 0);
        assertEquals(255, Color.alpha(pressed));
        assertEquals(30.0, lStar(pressed), 1.0);
        assertEquals(PerceptualColor.fromColor(BLUE).hue, PerceptualColor.fromColor(pressed).hue, 3.0);
        assertNotEquals(Color.red(pressed), Color.blue(pressed));
    }

    @Test
    public void lStarOfAColourWithoutChromaGivesTheGreyOfThatLStar() throws Exception {
        int focused = inflate(R.color.button_text).getColorForState(new int[]{android.R.attr.state_focused, ENABLED}, 0);
        assertEquals(70.0, lStar(focused), 0.5);
        assertEquals(Color.red(focused), Color.green(focused), 1);
        assertEquals(Color.green(focused), Color.blue(focused), 1);
    }

    @Test
    public void aRootOtherThanSelectorIsRefused() throws Exception {
        try {
            inflate(R.layout.ag);
            fail();
        } catch (XmlPullParserException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invalid color state list tag ProgressBar"));
        }
    }
}
