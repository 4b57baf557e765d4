/*
 * A RelativeLayout that wraps an inflated CheckBox so a tap anywhere on the layout toggles the
 * box, and that exposes the box's checked state.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.util.R;

public class FloatingGuideCheckBoxView extends RelativeLayout {
    private CheckBox checkBox;

    public FloatingGuideCheckBoxView(Context context) {
        super(context);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookup must wait until inflation finishes, since before that the CheckBox
        // child does not exist and would be null.
        this.checkBox = (CheckBox) this.findViewById(R.Ids.floatingGuideCheckBox);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatingGuideCheckBoxView.this.checkBox != null) {
                    FloatingGuideCheckBoxView.this.checkBox
                            .setChecked(!FloatingGuideCheckBoxView.this.checkBox.isChecked());
                }
            }
        });
    }

    public boolean isChecked() {
        // Reports false when no CheckBox child was found, so callers never have to handle a null.
        return this.checkBox != null && this.checkBox.isChecked();
    }
}
