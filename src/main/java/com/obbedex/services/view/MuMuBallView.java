package com.obbedex.services.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.util.R;

/**
 * The floating ball's window content: left tips, the ball, right tips.
 */
public class MuMuBallView extends LinearLayout {
    private final MuMuBallTipsViewLeft leftTips;
    private final MuMuBallTipsViewRight rightTips;
    private final View ballCenter;
    private final ImageView ballIcon;
    private final View redDot;
    private PopupsBubblesEnvelope popups;
    private boolean tipsExpanded = true;

    public MuMuBallView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(activity).inflate(R.Layouts.ballView, this, true);
        leftTips = (MuMuBallTipsViewLeft) findViewById(R.id.mumu_ball_tips_left);
        rightTips = (MuMuBallTipsViewRight) findViewById(R.id.mumu_ball_tips_right);
        ballCenter = findViewById(R.id.mumu_ball_center);
        ballIcon = (ImageView) findViewById(R.Ids.ballIcon);
        redDot = findViewById(R.Ids.ballRedDot);
        updateTipsText();
    }

    public boolean isTipsVisible() {
        return leftTips.getVisibility() == VISIBLE || rightTips.getVisibility() == VISIBLE;
    }

    /**
     * Shows the tips expanded: a ball on the left shows the right tips, else the left ones.
     */
    public void showTips(boolean onLeft) {
        alignTips(onLeft);
        setTipsExpanded(true);
    }

    /**
     * Moves the tips to the side away from the edge the ball is on.
     */
    public void alignTips(boolean onLeft) {
        rightTips.setVisibility(onLeft ? VISIBLE : GONE);
        leftTips.setVisibility(onLeft ? GONE : VISIBLE);
    }

    /**
     * Expanded tips show the bubble text; collapsed ones show none.
     */
    public void setTipsExpanded(boolean expanded) {
        tipsExpanded = expanded;
        updateTipsText();
    }

    public void setPopups(PopupsBubblesEnvelope popups) {
        this.popups = popups;
        updateTipsText();
    }

    private void updateTipsText() {
        String text = "";
        if (tipsExpanded) {
            text = popups != null && !TextUtils.isEmpty(popups.bubbleText)
                    ? popups.bubbleText : getContext().getString(R.Strings.ballTips);
        }
        leftTips.setText(text);
        rightTips.setText(text);
    }

    public void setLocked(boolean locked) {
        ballIcon.setImageResource(locked ? R.Drawables.ballLocked : R.Drawables.ballUnlocked);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * START and END dock the ball half hidden behind that edge; CENTER shows it whole.
     */
    public void setDockGravity(int gravity) {
        float half = getViewWidth() / 2f;
        ballCenter.setTranslationX(gravity == Gravity.START ? -half : gravity == Gravity.END ? half : 0);
    }

    /**
     * The width of the ball alone, without its tips.
     */
    public int getViewWidth() {
        return getResources().getDimensionPixelSize(R.Dimens.ballSize);
    }

    /**
     * A tap on the ball: it clears the red dot and refreshes the user centre.
     */
    public void performBallClick() {
        setRedDotVisible(false);
        MuMuFloatingManager.getInstance().refreshUserCenter(null);
    }
}
