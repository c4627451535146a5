package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dornelor.test.sound.myview.MyScaleView2;
import com.dornelor.test.sound.myview.MyTextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomViewsTest extends AppTest {
    private static final String FONT = "fonts/EBRIMA.TTF";

    @Test
    public void myTextViewTakesItsTypefaceFromTheAttributeOrAPath() {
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
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void myScaleView2ReadsItsSixAttributesAndDraws() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "11dp")
                .addAttribute(R.attr.textOffset, "12dp")
                .addAttribute(R.attr.textMargin, "13dp")
                .addAttribute(R.attr.pointer, "@mipmap/speed_pointer2")
                .addAttribute(R.attr.scaleRadius, "14dp")
                .addAttribute(R.attr.padding, "15dp")
                .build();
        MyScaleView2 view = new MyScaleView2(app, attrs);
        String[] names = {"radius", "textOffset", "textMargin", "scaleRadius", "padding"};
        for (int i = 0; i < names.length; i++) {
            Field field = MyScaleView2.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            assertEquals(names[i], 11f + i, field.getFloat(view), 0f);
        }
        Field pointer = MyScaleView2.class.getDeclaredField("pointerBitmap");
        pointer.setAccessible(true);
        assertEquals(200, ((Bitmap) pointer.get(view)).getWidth());
        view.layout(0, 0, 300, 300);
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }
}
