/*
 * Shows a guide dialog with an animated icon, a checkbox and cancel and confirm buttons, and
 * reports the outcome to a GuideDialogListener. The button handlers set confirmed and then call
 * dismiss, which passes the checkbox state to onDismissed and then calls onConfirmed or
 * onCancelled. onStart and onStop start and stop a main-thread Handler loop that swaps the icon
 * frame every second. createAndShow is the entry point, and because it attaches the listener after
 * show, the listener only hears about dismissals that happen later.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.util.R;

public class FloatingGuideDialog extends Dialog {
    private GuideDialogListener listener;
    private FloatingGuideCheckBoxView checkBox;
    private ImageView iconView;
    /**
     * Bound to the main looper, so frame updates run on the UI thread whichever thread posted
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by each posted frame task, so once onStop clears it, a task that is already queued
     * stops without rescheduling.
     */
    private boolean shown;
    private boolean confirmed = false;
    /**
     * Steps through 0, 1, 2, 3 and then wraps back to 0.
     */
    private int frameIndex;

    public FloatingGuideDialog(Context context) {
        super(context, R.Styles.guideDialogTheme);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.Layouts.floatingGuideDialog);
        this.iconView = (ImageView) this.findViewById(R.Ids.floatingGuideIcon);
        this.checkBox = (FloatingGuideCheckBoxView) this.findViewById(R.Ids.floatingGuideCheckBoxView);
        this.findViewById(R.Ids.floatingGuideCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingGuideDialog.this.onCancelClick();
            }
        });
        this.findViewById(R.Ids.floatingGuideConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingGuideDialog.this.onConfirmClick();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateIconAnimation(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.updateIconAnimation(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (this.listener != null) {
            // Reports on every dismissal, and any dismissal that does not come from the confirm
            // button leaves confirmed false, so it ends in onCancelled.
            this.listener.onDismissed(this.checkBox != null && this.checkBox.isChecked());
            if (confirmed) {
                this.listener.onConfirmed();
            } else {
                this.listener.onCancelled();
            }
        }
    }

    // Cycles the guide icon through its frames once per second while the dialog is shown
    private void updateIconAnimation(boolean show) {
        shown = show;
        try {
            // Each run posts one delayed task that draws a frame and then calls back here to post
            // the next, which forms a self-rescheduling one-second loop. When show is false, all
            // pending tasks on the handler are dropped instead.
            if (!(this.iconView == null || !show)) {
                if (handler != null) {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (FloatingGuideDialog.this.iconView != null && FloatingGuideDialog.this.shown) {
                                    int resId = 0;
                                    // Starting from 0, the first tick sets 1 and shows the middle
                                    // frame, then 2 shows the end frame and 3 the middle frame
                                    // again. The next tick wraps to 0 and shows the start frame,
                                    // so the icon runs start, middle, end, middle.
                                    if (frameIndex >= 3) {
                                        frameIndex = 0;
                                    } else {
                                        frameIndex += 1;
                                    }
                                    if (frameIndex == 3) {
                                        resId = R.Drawables.floatingGuideFrameMiddle;
                                    } else if (frameIndex == 2) {
                                        resId = R.Drawables.floatingGuideFrameEnd;
                                    } else if (frameIndex == 1) {
                                        resId = R.Drawables.floatingGuideFrameMiddle;
                                    } else {
                                        resId = R.Drawables.floatingGuideFrameStart;
                                    }
                                    if (resId != 0) {
                                        FloatingGuideDialog.this.iconView.setImageResource(resId);
                                        updateIconAnimation(FloatingGuideDialog.this.shown);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } else {
                    return;
                }
            } else if (handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelClick() {
        try {
            this.confirmed = false;
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConfirmClick() {
        try {
            this.confirmed = true;
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(GuideDialogListener listener) {
        this.listener = listener;
    }

    public static FloatingGuideDialog createAndShow(Activity activity, GuideDialogListener listener) {
        try {
            // Returns null without creating a dialog when the activity is missing or finishing.
            // Any exception thrown while showing also yields null.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            FloatingGuideDialog dialog = new FloatingGuideDialog(activity);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setListener(listener);
            return dialog;
        } catch (Exception tr) {
            tr.printStackTrace();
            return null;
        }
    }

    public interface GuideDialogListener {

        void onConfirmed();

        void onCancelled();

        void onDismissed(boolean checked);
    }
}
