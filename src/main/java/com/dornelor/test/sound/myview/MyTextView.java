/*
 * TextView that loads its typeface from the app's assets, with the path taken either from the
 * fontPath layout attribute or from setTypeface(String).
 */
package com.dornelor.test.sound.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dornelor.test.sound.R;

public class MyTextView extends TextView {
    String fontPath = null;
    Context context;

    /**
     * This constructor reads no attributes, so the text keeps the default typeface until
     * setTypeface(String) is called.
     */
    public MyTextView(Context context) {
        super(context, null);
        this.context = context;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MyTextView);
        fontPath = typedArray.getString(R.styleable.MyTextView_fontPath);
        typedArray.recycle();
        if (!TextUtils.isEmpty(fontPath)) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }
    }

    public void setTypeface(String fontPath) {
        // A null or empty path is ignored, keeping both the current typeface and the stored
        // fontPath.
        if (!TextUtils.isEmpty(fontPath)) {
            this.fontPath = fontPath;
            setTypeface(Typeface
                    .createFromAsset(context.getAssets(), fontPath));
        }
    }

}
