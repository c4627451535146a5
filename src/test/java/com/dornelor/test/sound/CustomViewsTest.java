/*
 * Builds the custom views directly from attribute sets made in code and checks what their
 * constructors read. Private fields are read by reflection, and Robolectric's typeface and canvas
 * shadows show what the views drew.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dornelor.test.sound.myview.MyScaleView2;
import com.dornelor.test.sound.myview.MyTextView;
import com.dornelor.test.sound.myview.ProgressView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomViewsTest extends AppTest {
    private static final String FONT = "fonts/EBRIMA.TTF";

    @Test
    public void myTextViewTakesItsTypefaceFromTheAttributeOrAPath() {
        // Only fontPath is set, so the typeface can come only from that attribute.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontPath, FONT).build();
        assertEquals(FONT, family(new MyTextView(app, attrs)));
        MyTextView view = new MyTextView(app);
        view.setTypeface("");
        assertNotEquals(FONT, family(view));
        view.setTypeface(FONT);
        assertEquals(FONT, family(view));
    }

    private static String family(MyTextView view) {
        // The shadow keeps the path a typeface was made from as its family name.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void myScaleView2ReadsItsSixAttributesAndDraws() throws Exception {
        // The dp values run from 11 to 15 in the order of SCALE_DIMENSIONS, with the pointer
        // attribute among them. At the default mdpi density one dp is one pixel, so radius must
        // read 11 and padding 15.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "11dp")
                .addAttribute(R.attr.textOffset, "12dp")
                .addAttribute(R.attr.textMargin, "13dp")
                .addAttribute(R.attr.pointer, "@mipmap/speed_pointer2")
                .addAttribute(R.attr.scaleRadius, "14dp")
                .addAttribute(R.attr.padding, "15dp")
                .build();
        MyScaleView2 view = new MyScaleView2(app, attrs);
        for (int i = 0; i < SCALE_DIMENSIONS.length; i++) {
            assertEquals(SCALE_DIMENSIONS[i], 11f + i, floatField(view, SCALE_DIMENSIONS[i]), 0f);
        }
        Field pointer = MyScaleView2.class.getDeclaredField("pointerBitmap");
        pointer.setAccessible(true);
        // The pointer resource decodes into the field as a bitmap 200 px wide.
        assertEquals(200, ((Bitmap) pointer.get(view)).getWidth());
        view.layout(0, 0, 300, 300);
        // Only checks that a laid-out view draws without throwing.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Private float fields read by reflection, in the same order as the attributes above and the
     * defaults below.
     */
    private static final String[] SCALE_DIMENSIONS =
            {"radius", "textOffset", "textMargin", "scaleRadius", "padding"};

    private static float floatField(Object view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(view);
    }

    @Test
    public void myScaleView2WithoutAttributesTakesTheDefaultsAndShowsItsValue() throws Exception {
        MyScaleView2 view = new MyScaleView2(app, null);
        // With no attribute set, each field falls back to its dimension resource, listed in the
        // same order.
        int[] defaults = {R.dimen.d104, R.dimen.d8, R.dimen.d14, R.dimen.d125, R.dimen.d8};
        for (int i = 0; i < SCALE_DIMENSIONS.length; i++) {
            assertEquals(SCALE_DIMENSIONS[i], app.getResources().getDimension(defaults[i]),
                    floatField(view, SCALE_DIMENSIONS[i]), 0f);
        }
        view.layout(0, 0, 300, 300);
        // The twelve clock numbers with "12" twice, then value 50 adds the labels "", 10 and 20.
        assertEquals(13, textsDrawn(view));
        view.setValue(50);
        assertEquals(16, textsDrawn(view));
    }

    private static int textsDrawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Counts the drawText calls on this canvas only, so each call to textsDrawn starts from
        // zero.
        return shadowOf(canvas).getTextHistoryCount();
    }

    @Test
    public void progressViewFromItsStyleConstructorEndsOnTheLatestProgress() {
        // The three-argument constructor, with no attributes and style 0.
        ProgressView view = new ProgressView(app, null, 0);
        view.setColors(Color.GREEN, Color.BLACK);
        view.layout(0, 0, 100, 10);
        view.setProgress(0, 80, 0, 1000);
        // 500 ms into the first animation, then a second call that may come before the first has
        // finished.
        idle(500);
        view.setProgress(80, 20, 0, 100);
        // 1000 ms lets the second call settle, so its 20 out of a width of 100 is where the bar
        // ends.
        idle(1000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Background, then the bar, then the indicator.
        assertEquals(20f, shadowOf(canvas).getDrawnRect(1).right, 0.01f);
    }
}
