package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tips on the ball's left, shown while the ball is on the right.
 */
public class MuMuBallTipsViewLeft extends TextView {
    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
