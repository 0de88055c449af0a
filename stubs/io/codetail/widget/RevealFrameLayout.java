/*
 * Replacement for the circular-reveal library's RevealFrameLayout (not served here): a plain
 * FrameLayout, since Android's own reveal needs no clipping parent.
 */
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
