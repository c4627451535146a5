package com.dornelor.test.sound;

/**
 * The custom views' attribute arrays, declared in res/values/attrs.xml.
 */
public final class Styleables {

    public static final class StyleableIds {
        public static final int[] MyTextView = R.styleable.MyTextView;
        public static final int[] MyScaleView2 = R.styleable.MyScaleView2;
    }
}
