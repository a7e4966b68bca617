package com.lorraria.slowmotionvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the system sans at normal weight.
 */
public class MyTextViewNormal extends CustomTextView {

    public MyTextViewNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
