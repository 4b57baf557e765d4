package com.obbedex.services.util;

/**
 * The resources of the services' code under the names it uses, each pointing at the R that aapt
 * makes from src/main/res.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int mumu_ball_tips_left = com.obbedex.services.R.id.mumu_ball_tips_left;
        public static final int mumu_ball_tips_right = com.obbedex.services.R.id.mumu_ball_tips_right;
        public static final int mumu_ball_center = com.obbedex.services.R.id.mumu_ball_center;
    }

    public static final class string {
        public static final int mumu_ball_locked = com.obbedex.services.R.string.mumu_ball_locked;
        public static final int mumu_ball_unlocked = com.obbedex.services.R.string.mumu_ball_unlocked;
    }

    public static final class drawable {
        public static final int mumu_floating_hide_bg = com.obbedex.services.R.drawable.mumu_floating_hide_bg;
    }

    public static final class Ids {
        public static final int ballIcon = com.obbedex.services.R.id.mumu_ball_icon;
        public static final int ballRedDot = com.obbedex.services.R.id.mumu_ball_red_dot;
        public static final int floatingGuideIcon = com.obbedex.services.R.id.mumu_floating_guide_icon;
        public static final int floatingGuideCheckBoxView = com.obbedex.services.R.id.mumu_floating_guide_check_box_view;
        public static final int floatingGuideCheckBox = com.obbedex.services.R.id.mumu_floating_guide_check_box;
        public static final int floatingGuideCancel = com.obbedex.services.R.id.mumu_floating_guide_cancel;
        public static final int floatingGuideConfirm = com.obbedex.services.R.id.mumu_floating_guide_confirm;
        public static final int floatingHideIcon = com.obbedex.services.R.id.mumu_floating_hide_icon;
        public static final int floatingHideText = com.obbedex.services.R.id.mumu_floating_hide_text;
    }

    public static final class Layouts {
        public static final int ballView = com.obbedex.services.R.layout.mumu_ball_view;
        public static final int floatingGuideDialog = com.obbedex.services.R.layout.mumu_floating_guide_dialog;
        public static final int floatingHideView = com.obbedex.services.R.layout.mumu_floating_hide_view;
    }

    public static final class Strings {
        public static final int ballTips = com.obbedex.services.R.string.mumu_ball_tips;
    }

    public static final class Styles {
        public static final int guideDialogTheme = com.obbedex.services.R.style.MuMuGuideDialog;
    }

    public static final class Drawables {
        public static final int ballUnlocked = com.obbedex.services.R.drawable.mumu_ball_unlocked;
        public static final int ballLocked = com.obbedex.services.R.drawable.mumu_ball_locked;
        public static final int floatingGuideFrameStart = com.obbedex.services.R.drawable.mumu_floating_guide_frame_start;
        public static final int floatingGuideFrameMiddle = com.obbedex.services.R.drawable.mumu_floating_guide_frame_middle;
        public static final int floatingGuideFrameEnd = com.obbedex.services.R.drawable.mumu_floating_guide_frame_end;
        public static final int floatingHideIconNormal = com.obbedex.services.R.drawable.mumu_floating_hide_icon_normal;
        public static final int floatingHideIconActive = com.obbedex.services.R.drawable.mumu_floating_hide_icon_active;
    }

    public static final class Dimens {
        public static final int ballSize = com.obbedex.services.R.dimen.mumu_ball_size;
        public static final int floatingHideAreaHeight = com.obbedex.services.R.dimen.mumu_floating_hide_area_height;
        public static final int floatingHideIconSize = com.obbedex.services.R.dimen.mumu_floating_hide_icon_size;
        public static final int floatingHideIconSizeLarge = com.obbedex.services.R.dimen.mumu_floating_hide_icon_size_large;
        public static final int floatingHideTextMarginTop = com.obbedex.services.R.dimen.mumu_floating_hide_text_margin_top;
        public static final int floatingHideTextMarginTopLarge = com.obbedex.services.R.dimen.mumu_floating_hide_text_margin_top_large;
    }
}
