/*
 * Builds a hide-target view that sits in a bottom window area: an icon with a caption, sized for
 * phone or tablet, whose image switches between a normal and an active drawable. The center and
 * radius getters describe the icon as a circle in this view's coordinates, in pixels.
 * createWindowParams supplies the window layout for hosting the view.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.util.DeviceUtils;
import com.obbedex.services.util.R;

public class FloatingIconView extends RelativeLayout {
    private ImageView iconView;
    private int iconRes;

    public FloatingIconView(Context context) {
        this(context, null);
    }

    public FloatingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts in the normal state, so the first setIconState(false) changes nothing and
        // setIconState(true) swaps the image.
        this.iconRes = R.Drawables.floatingHideIconNormal;
        try {
            // Inflation and sizing failures are only logged and can leave iconView null, so every
            // later method checks for that.
            LayoutInflater.from(context).inflate(R.Layouts.floatingHideView, this, true);
            this.iconView = (ImageView) findViewById(R.Ids.floatingHideIcon);
            updateSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSize() {
        boolean isTablet = DeviceUtils.isTablet();
        if (this.iconView != null) {
            ViewGroup.LayoutParams params = this.iconView.getLayoutParams();
            if (params != null) {
                params.height = getResources().getDimensionPixelSize(
                        isTablet ? R.Dimens.floatingHideIconSizeLarge : R.Dimens.floatingHideIconSize);
                // Width copies height so the icon stays square, which keeps half the width equal
                // to half the height for the radius getter.
                params.width = params.height;
                this.iconView.setLayoutParams(params);
            }
        }
        TextView descView = (TextView) findViewById(R.Ids.floatingHideText);
        if (descView != null) {
            MarginLayoutParams descParams = (MarginLayoutParams) descView.getLayoutParams();
            if (descParams != null) {
                descParams.topMargin = getResources().getDimensionPixelSize(
                        isTablet ? R.Dimens.floatingHideTextMarginTopLarge : R.Dimens.floatingHideTextMarginTop);
                descView.setLayoutParams(descParams);
            }
        }
    }

    public void setIconState(boolean switchOn) {
        // Skips the work when the requested state already matches the current drawable. For
        // switchOn true it goes on only if the icon is not already active, and for false only if
        // it is not already normal.
        if ((!switchOn || this.iconRes != R.Drawables.floatingHideIconActive)
                && (switchOn || this.iconRes != R.Drawables.floatingHideIconNormal)) {

            if (switchOn) {
                this.iconRes = R.Drawables.floatingHideIconActive;
            } else {
                this.iconRes = R.Drawables.floatingHideIconNormal;
            }
            if (this.iconView != null) {
                try {
                    this.iconView.setImageResource(this.iconRes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getHideIconRadius() {
        // Half the laid-out width, so it is 0 before layout as well as when there is no icon.
        return iconView != null ? iconView.getWidth() / 2 : 0;
    }

    public float getHideIconCenterX() {
        // Adds the left padding and half the width to the view's x position. For x 100, padding 8
        // and width 64 this gives 100 + 8 + 32 = 140. Returns -1 when there is no icon.
        return iconView != null ?
                iconView.getX() + iconView.getPaddingLeft() + 0.5F * iconView.getWidth() : -1;
    }

    public float getHideIconCenterY() {
        return iconView != null ?
                iconView.getY() + iconView.getPaddingTop() + 0.5F * iconView.getHeight() : -1;
    }

    public static WindowManager.LayoutParams createWindowParams(Context context, int div) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel attached to the application window that never takes key focus.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM;
        // The area spans the full width along the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is a third of div in integer pixels, so div 1920 gives 640. A div of 0 falls back
        // to the dimension resource when a context with resources is given.
        params.height = div / 3;
        if (div == 0 && context != null) {
            Resources res = context.getResources();
            if (res != null) {
                params.height = res.getDimensionPixelSize(R.Dimens.floatingHideAreaHeight);
            }
        }
        return params;
    }
}
