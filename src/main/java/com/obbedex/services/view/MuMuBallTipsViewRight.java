package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tips on the ball's right, shown while the ball is on the left.
 */
public class MuMuBallTipsViewRight extends TextView {
    public MuMuBallTipsViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
