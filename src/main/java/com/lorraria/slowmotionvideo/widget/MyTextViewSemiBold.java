package com.lorraria.slowmotionvideo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Text in the system sans at medium weight.
 */
public class MyTextViewSemiBold extends CustomTextView {

    public MyTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
