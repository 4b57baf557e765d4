/*
 * Shows a draggable ball as a panel window over one activity at a time, and ties it to that
 * activity's lifecycle through callbacks registered on the Application. The singleton manager
 * creates or reuses one MuMuFloating and shows it. It then chains two network calls: the first
 * stores web-token cookies, and the second fetches popup data, which sets the ball's red dot and
 * can open an H5 page. MuMuFloating owns the window views and handles touches. A drag moves the
 * ball; on release it snaps to the nearer side and, three seconds later, tucks against that edge.
 * A one-second press toggles a lock. Dragging onto a hide icon window, or shaking the device,
 * removes the ball, possibly after a guide dialog. A flag saved with the activity state brings the
 * ball back after the activity is recreated.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.SdkApi;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.SessionManager;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.prefs.FloatingPrefs;
import com.obbedex.services.floating.FloatingGuideDialog;
import com.obbedex.services.floating.FloatingIconView;
import com.obbedex.services.floating.ShakeDetector;
import com.obbedex.services.screentime.ScreenTimeManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DeviceUtils;
import com.obbedex.services.util.R;
import com.obbedex.services.util.ScreenUtils;
import com.obbedex.services.util.event.EventDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Process-wide singleton that holds at most one MuMuFloating in floating, plus the Application
 * once init has run.
 */
public class MuMuFloatingManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MuMuFloatingManager instance = new MuMuFloatingManager();

    public static MuMuFloatingManager getInstance() {
        return instance;
    }

    /**
     * Stays null until init runs. show calls init lazily, and refreshUserCenter returns early
     * while this is still null.
     */
    @Nullable
    private Application application = null;

    /**
     * Each call registers one more set of lifecycle callbacks. show calls this only while
     * application is null, so a normal flow registers one set. The callbacks route create, save
     * and destroy events to restoreState, saveState and destroyFloating, and route resume and
     * pause events to the current ball.
     */
    public void init(@NonNull Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // bundle is null on a fresh start, so only a recreated activity whose saved state
                // carries the restore flag gets the ball back.
                restoreState(activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (floating != null) {
                    // MuMuFloating ignores activities other than its own, so this tracks only
                    // whether the owning activity is in front. The shake handler checks that flag.
                    floating.setActivityResumed(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (floating != null) {
                    floating.setActivityResumed(activity, false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // Marks the bundle only when this activity owns the ball, so restoreState later
                // acts only for that activity.
                saveState(activity, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the ball only if the destroyed activity is its owner. Destroying any other
                // activity leaves the current ball alone.
                destroyFloating(activity);
            }
        });
    }

    /**
     * Creates the MuMuFloating on first use and otherwise reuses it. MuMuFloating.show does
     * nothing while the ball is already showing, so a repeated call here mostly re-runs the token
     * and popup loading at the end.
     */
    @UiThread
    public void show(Activity activity) {
        if (application == null) {
            init(activity.getApplication());
        }
        if (floating == null) {
            // The new instance is stored in the field only after its show returns.
            MuMuFloating floating = new MuMuFloating();
            floating.show(activity);
            this.floating = floating;
        } else {
            floating.show(activity);
        }
        // Cookie and popup loading run on every call, even when the ball was already showing.
        this.loadWebTokens(activity);
    }

    /**
     * Does nothing unless a stored login has a non-empty token. loadPopups is called only from the
     * success path here, so no popups load without web tokens.
     */
    private void loadWebTokens(final Activity activity) {
        final LoginInfo loginInfo = UserDataStore.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            SdkApi.getInstance().fetchWebTokens(UserDataStore.getInstance().getGameId(), loginInfo.getToken(), new ApiCallback<WebTokenListEnvelope>(activity) {
                @Override
                public void onSuccess(WebTokenListEnvelope webTokenListEnvelope) {
                    if (webTokenListEnvelope == null) {
                        return;
                    }
                    if (webTokenListEnvelope == null || webTokenListEnvelope.web_tokens == null || webTokenListEnvelope.web_tokens.size() <= 0) {
                        return;
                    }
                    // Each token entry becomes a one-element cookie list keyed by its domain. For
                    // example, entries for domains a and b give two setCookies calls with one
                    // value each. Entries with an empty domain are skipped.
                    for (int i = 0; i < webTokenListEnvelope.web_tokens.size(); i++) {
                        ArrayList<String> cookies = new ArrayList<>();
                        String value = webTokenListEnvelope.web_tokens.get(i).all;
                        cookies.add(value);
                        String key = webTokenListEnvelope.web_tokens.get(i).domain;
                        if (!TextUtils.isEmpty(key)) {
                            if (SessionManager.getInstance() != null) {
                                SessionManager.getInstance().setCookies(application, key, cookies);
                            }
                        }
                    }
                    // Popups are requested only after every cookie has been set, so any popup URL
                    // opened below loads after the cookies are in place.
                    loadPopups(activity);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        }
    }

    private void loadPopups(final Activity activity) {
        final LoginInfo loginInfo = UserDataStore.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            SdkApi.getInstance().fetchPopups(UserDataStore.getInstance().getGameId(), loginInfo.getToken(), new ApiCallback<PopupsBubblesEnvelope>(activity) {
                @Override
                public void onSuccess(PopupsBubblesEnvelope popupsBubblesEnvelope) {
                    // The ball may have been destroyed while the request was in flight, so it is
                    // updated only if it still exists.
                    if (floating != null) {
                        floating.setPopups(popupsBubblesEnvelope);
                        // The red dot shows only when showRedDot equals 2. Any other value hides
                        // it.
                        floating.setRedDotVisible(2 == popupsBubblesEnvelope.showRedDot);
                    }
                    // A non-empty popupUrl opens H5LaunchActivity from the activity that was
                    // passed to show.
                    if (!TextUtils.isEmpty(popupsBubblesEnvelope.popupUrl)) {
                        if (application != null) {
                            H5LaunchActivity.start(activity, popupsBubblesEnvelope.popupUrl);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Keeps the MuMuFloating instance, so a later show reuses it instead of building a new one.
     */
    @UiThread
    public void hide() {
        if (floating != null) {
            floating.hide();
        }
    }

    /**
     * Hide and destroy Mumu Floating when activity destroyed
     *
     * @param activity destroyed activity
     */
    @UiThread
    private void destroyFloating(Activity activity) {
        // Ownership is checked by comparing hash codes with the activity recorded in
        // MuMuFloating.init.
        if (floating != null && floating.isSameActivity(activity)) {
            floating.destroy();
            floating = null;
        }
    }

    @UiThread
    private void saveState(Activity activity, Bundle bundle) {
        if (floating != null && floating.isSameActivity(activity)) {
            // This key is read back in restoreState when the activity is recreated.
            bundle.putBoolean("NEED_RESTORE", true);
        }
    }

    /**
     * Has no effect unless saveState marked the bundle for this activity.
     */
    @UiThread
    private void restoreState(final Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.getBoolean("NEED_RESTORE", false)) {
            // Only onFinish acts, so this works as a 400 ms delay before show. The show is skipped
            // if the activity is already finishing by then.
            CountDownTimer countDownTimer = new CountDownTimer(400, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Do nothing
                }

                @Override
                public void onFinish() {
                    if (!activity.isFinishing()) {
                        show(activity);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Null when no ball exists, or after its owning activity has been destroyed.
     */
    private MuMuFloating floating = null;

    /**
     * Needs init to have run, a live ball, and a current user. If the given activity is null or
     * finishing, it falls back to the ball view's context when that context is an Activity, and
     * otherwise returns without making a request.
     */
    @UiThread
    public void refreshUserCenter(@Nullable Activity activity) {
        if (application == null) {
            return;
        }
        if (floating == null) {
            return;
        }
        if (UserDataStore.getInstance().getCurrentUser() == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            MuMuFloating floating = this.floating;
            if (floating != null) {
                if (floating.ballView != null) {
                    if (floating.ballView.getContext() instanceof Activity) {
                        activity = (Activity) floating.ballView.getContext();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // Also covers the fallback activity taken from the ball view, which may itself be
        // finishing.
        if (activity.isFinishing()) {
            return;
        }
        SdkApi.getInstance().fetchUserCenter(1, new ResponseCallback(activity) {
            @Override
            public void onResponse(Object response) {
                // The response is cast straight to UserCenterEnvelope before it is handled.
                handleUserCenter((UserCenterEnvelope) response);
            }

            public void handleUserCenter(UserCenterEnvelope userCenterEnvelope) {
                // Only a successful envelope updates the screen-time flag and the stored
                // user-center info. A failed one leaves both as they were.
                if (userCenterEnvelope.isSuccess()) {
                    ScreenTimeManager.INSTANCE.setCheckScreenTime(userCenterEnvelope.isCheckScreenTime());
                    UserCenterInfo userCenterInfo = UserCenterInfo.convert(userCenterEnvelope);
                    UserDataStore.getInstance().setUserCenterInfo(userCenterInfo);
                }
            }
        });
    }

    public MuMuFloating getFloating() {
        return this.floating;
    }

    /**
     * One ball bound to one activity through activityHash and activityRef. It owns the ball
     * window, the hide-icon window, the guide dialog and the shake detector, and it acts as the
     * ball's touch listener.
     */
    public static class MuMuFloating implements View.OnTouchListener {
        /**
         * Ball status, if moving, animating, or idle.
         */
        public enum BallStatus {
            /**
             * IDLE after a snap or a cancelled tuck, MOVING during a drag, ANIM while the snap
             * animation runs (when onTouch swallows every event), and HIDE once scheduleHide has
             * tucked the ball against an edge.
             */
            IDLE,   // 停止
            MOVING, // 移动
            ANIM,   // 动画
            HIDE    // 隐藏
        }

        /**
         * LOCK blocks dragging and clicking, and it also skips the snap on release. hide always
         * resets the status to UNLOCK.
         */
        public enum BallLockStatus {
            UNLOCK, // 未锁定
            LOCK    // 锁定
        }

        /**
         * Rebuilt on every show through init. It is set to null by destroy and when adding the
         * window fails.
         */
        @Nullable
        private MuMuBallView ballView = null;          // 球
        private MuMuBallTipsViewLeft leftTips = null;
        private MuMuBallTipsViewRight rightTips = null;
        private View centerView = null;
        /**
         * Hide-target window that is added on the first drag step and removed on release. It stays
         * null while no drag is in progress.
         */
        private FloatingIconView iconView = null;
        private FloatingGuideDialog guideDialog = null;
        @Nullable
        private WindowManager windowManager = null;
        @Nullable
        private WindowManager.LayoutParams layoutParams = null;
        /**
         * Built in init from the current screen height and used when adding iconView.
         */
        @Nullable
        private WindowManager.LayoutParams iconLayoutParams = null;
        /**
         * Weak, so the ball does not keep its activity alive. showIfPossible and the guide dialog
         * read the activity from here.
         */
        @Nullable
        private WeakReference<Activity> activityRef = null;
        @Nullable
        private ObjectAnimator iconAnimator = null;
        @Nullable
        private ShakeDetector shakeDetector = null;

        /**
         * The most recent tuck callback posted on ballView. scheduleHide cancels the previous one
         * before posting a new one.
         */
        private Runnable hideRunnable = null; // 延时吸边

        private BallStatus status = BallStatus.IDLE;
        private BallLockStatus lockStatus = BallLockStatus.UNLOCK;

        /**
         * Raw screen coordinates of the last handled touch point. They are updated after each drag
         * step, so moveBy always applies the change since the previous event.
         */
        private float downX, downY;

        private int touchSlop = 0;               // 系统控件可以识别的最小滑动距离
        private boolean touching = false;        // 正在被触屏
        private boolean showing = false;         // 正在显示
        /**
         * Hash code of the owning activity, used by isSameActivity and setActivityResumed.
         */
        private int activityHash = 0;            // attach Activity

        private Handler handler = null;
        private Runnable lockRunnable = null;
        private Runnable unlockRunnable = null;

        /**
         * Reset to true on each ACTION_DOWN. unlockRunnable sets it to false, so releasing after a
         * long-press unlock does not count as a click.
         */
        private boolean clickable = true;
        /**
         * Set by updateHideState while the ball overlaps the hide icon, or by a shake.
         * showGuideIfNeeded reads it and clears it.
         */
        private boolean pendingHide = false;
        /**
         * Cached copy of the stored guide choice. When true, hiding skips the dialog.
         */
        private boolean guideDismissed = false;
        /**
         * Position applied to layoutParams in init. hide and a cancelled guide copy lastX/lastY
         * here, so the ball reappears where it was.
         */
        private int restoreX = 0;
        private int restoreY = 0;
        /**
         * Ball position taken at the start of the last touch, or when a shake triggered a hide.
         */
        private int lastX = 0;
        private int lastY = 0;

        private boolean activityResumed = true;

        /**
         * Runs on every show, after destroy if views already exist. It rebuilds the views, window
         * params, lock timers and icon params, and it creates a shake detector if none exists.
         */
        public void init(Activity activity) {
            activityHash = activity.hashCode();
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

            // Init views
            ballView = new MuMuBallView(activity);
            rightTips = (MuMuBallTipsViewRight) ballView.findViewById(R.id.mumu_ball_tips_right);
            leftTips = (MuMuBallTipsViewLeft) ballView.findViewById(R.id.mumu_ball_tips_left);
            centerView = ballView.findViewById(R.id.mumu_ball_center);
            ballView.setOnTouchListener(this);

            // Init Layout params
            layoutParams = new WindowManager.LayoutParams();
            // Added through the activity's WindowManager as a panel sub-window. FLAG_NOT_FOCUSABLE
            // keeps key input going to the activity.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Only horizontal gravity is set, so x is measured from the start edge while y is an
            // offset from the vertical center.
            layoutParams.gravity = Gravity.START;
            layoutParams.x = restoreX;
            layoutParams.y = restoreY;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

            // Main-looper handler that runs the one-second lock and unlock timers posted in
            // onTouch.
            handler = new Handler(Looper.getMainLooper());

            // Fires after a one-second hold on an unlocked ball. It shows a toast, optionally
            // shows the tips collapsed, gives haptic feedback, switches to LOCK, updates the icon,
            // then snaps the ball.
            lockRunnable = new Runnable() {
                @Override
                public void run() {
                    if (ballView != null) {
                        Toast.makeText(ballView.getContext(),
                                ballView.getContext().getString(R.string.mumu_ball_locked),
                                Toast.LENGTH_SHORT).show();
                        if (FloatingPrefs.shouldShowTipsOnLock()) {
                            if (!ballView.isTipsVisible()) {
                                // showTips(true) is used near the left edge and in the middle;
                                // showTips(false) is used only near the right edge.
                                if (isNearLeft()) {
                                    ballView.showTips(true);
                                } else if (isNearRight()) {
                                    ballView.showTips(false);
                                } else {
                                    ballView.showTips(true);
                                }
                            }
                            ballView.setTipsExpanded(false);
                        }
                        ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        lockStatus = BallLockStatus.LOCK;
                        setBallLockIcon(true);
                        // A locked release does not snap, so the snap happens here when the lock
                        // engages.
                        snapToEdge();
                    }
                }
            };

            // Fires after a one-second hold on a locked ball and switches it back to UNLOCK.
            unlockRunnable = new Runnable() {
                @Override
                public void run() {
                    clickable = false;
                    if (ballView != null) {
                        Toast.makeText(ballView.getContext(),
                                ballView.getContext().getString(R.string.mumu_ball_unlocked),
                                Toast.LENGTH_SHORT).show();
                        lockStatus = BallLockStatus.UNLOCK;
                        ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        setBallLockIcon(false);
                    }
                }
            };

            if (FloatingPrefs.shouldShowTips()) {
                ballView.showTips(true);
            }

            // Clears the reference from an earlier attach before pointing at the new activity.
            if (activityRef != null) {
                activityRef.clear();
            }
            activityRef = new WeakReference<>(activity);
            iconLayoutParams = FloatingIconView.createWindowParams(activity, screenHeight());
            iconView = null;
            pendingHide = false;
            guideDialog = null;
            guideDismissed = FloatingPrefs.isGuideDismissed();
            // No detector is created on emulators. An existing detector is kept, and it is set to
            // null only when destroy can still reach the activity.
            if (!DeviceUtils.isEmulator() && shakeDetector == null) {
                shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
                    @Override
                    public void onShake() {
                        // Shakes are ignored while the owning activity is paused, or while the
                        // guide dialog is open.
                        if (!MuMuFloating.this.activityResumed) {
                            return;
                        }
                        if (guideDialog != null && guideDialog.isShowing()) {
                            return;
                        }
                        if (showing) {
                            // hide floating
                            pendingHide = true;
                            // Saves the current position so that hide copies it into
                            // restoreX/restoreY and the next show puts the ball back in the same
                            // place.
                            if (layoutParams != null) {
                                lastX = layoutParams.x;
                                lastY = layoutParams.y;
                            }
                            showGuideIfNeeded();
                        } else {
                            // restore floating
                            showIfPossible();
                        }
                    }
                });
                // 根据启动 Activity
                shakeDetector.setListening(activity, true);
            }
        }

        /**
         * Cancels the lock timers, removes the ball through hide, removes the icon, dismisses an
         * open guide, stops the shake detector and drops the view references. layoutParams and
         * showing are left for show to manage.
         */
        public void destroy() {
            if (handler != null) {
                handler.removeCallbacks(lockRunnable);
                handler.removeCallbacks(unlockRunnable);
            }
            hide();
            try {
                if (windowManager != null && iconView != null) {
                    windowManager.removeView(iconView);
                }
                if (guideDialog != null && guideDialog.isShowing()) {
                    try {
                        guideDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setIconVisible(false);
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    // The detector is unregistered and released only if the activity is still
                    // reachable through the weak reference.
                    if (shakeDetector != null && activity != null) {
                        shakeDetector.setListening(activity, false);
                        shakeDetector = null;
                    }
                    activityRef.clear();
                    activityRef = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With ballView null, every later view helper returns early until init runs again.
            ballView = null;
            windowManager = null;
            pendingHide = false;
        }

        /**
         * Identity here rests on hash codes rather than references.
         */
        private boolean isSameActivity(@NonNull Activity activity) {
            return activityHash == activity.hashCode();
        }

        /**
         * Does nothing if the activity has been collected or is finishing. Exceptions from show
         * are caught and logged.
         */
        public void showIfPossible() {
            if (activityRef != null) {
                try {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        show(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * No-op while showing. showing is set before the window is added and cleared again if
         * adding fails, so a later call can retry.
         */
        public void show(Activity activity) {
            Log.d("MuMuFloatingManager", "show: mShowing = " + showing);
            if (!showing) {
                showing = true;
                // 防止添加多个
                if (ballView != null) {
                    // Leftover views from an earlier show, such as after a shake or guide hid the
                    // ball, are torn down before init builds new ones.
                    destroy();
                }
                init(activity);
                try {
                    if (windowManager != null) {
                        windowManager.addView(ballView, layoutParams);
                    }
                    status = BallStatus.IDLE;
                    // Posted so the snap runs after the view has been laid out and its width is
                    // known to the edge tests.
                    ballView.post(new Runnable() {
                        @Override
                        public void run() {
                            snapToEdge();
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                    Log.e("MuMuFloatingManager", "show: add ball crash");
                    showing = false;
                    windowManager = null;
                    ballView = null;
                    e.printStackTrace();
                    return;
                }
                // Unregistering first prevents a second registration when show runs again.
                EventDispatcher.INSTANCE.unregister(this);
                EventDispatcher.INSTANCE.register(this);
            }
        }

        /**
         * Always resets the lock. Window removal, cancelling the pending tuck and saving the
         * restore position happen only when the ball is attached and showing.
         */
        private void hide() {
            Log.d("MuMuFloatingManager", "hide: mShowing = " + showing);
            lockStatus = BallLockStatus.UNLOCK;
            if (ballView != null && ViewCompat.isAttachedToWindow(ballView) && showing) {
                showing = false;
                if (windowManager != null) {
                    windowManager.removeView(ballView);
                }
                if (hideRunnable != null && ballView != null) {
                    ballView.removeCallbacks(hideRunnable);
                }
                EventDispatcher.INSTANCE.unregister(this);
                if (layoutParams != null) {
                    restoreX = lastX;
                    restoreY = lastY;
                }
            }
        }

        private void setRedDotVisible(boolean visible) {
            if (ballView != null) {
                ballView.setRedDotVisible(visible);
            }
        }

        private void setPopups(PopupsBubblesEnvelope envelope) {
            if (ballView != null) {
                ballView.setPopups(envelope);
            }
        }

        private void setBallLockIcon(boolean lock) {
            if (ballView != null) {
                ballView.setLocked(lock);
            }
        }

        /**
         * Deltas are truncated to int, so a move of 3.7 pixels becomes 3 and the fraction is
         * dropped.
         */
        private void moveBy(float x, float y) {
            if (layoutParams != null) {
                moveTo(layoutParams.x + (int) x, layoutParams.y + (int) y);
            }
        }

        /**
         * No-op when the ball is detached or has been destroyed, so animation callbacks after a
         * hide do nothing.
         */
        private void moveTo(int x, int y) {
            if (ballView != null && ViewCompat.isAttachedToWindow(ballView) && layoutParams != null && windowManager != null) {
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(ballView, layoutParams);
            }
        }

        /**
         * Swallows every event while the snap animation runs. Apart from that, it handles only
         * gestures that start with ACTION_DOWN on the ball; stray events are consumed without any
         * effect.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (ballView == null) {
                return false;
            }
            boolean consume = false;
            int action = event.getAction();
            float moveX = event.getRawX();
            float moveY = event.getRawY();

            if (BallStatus.ANIM.equals(status)) {
                consume = true;
            } else if (action == MotionEvent.ACTION_DOWN || touching) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (layoutParams != null) {
                            lastX = layoutParams.x;
                            lastY = layoutParams.y;
                        }
                        downX = moveX;
                        downY = moveY;
                        touching = true;
                        clickable = true;

                        ballView.setPressed(true);
                        if (handler != null) {
                            if (lockStatus == BallLockStatus.UNLOCK) {
                                // A one-second hold toggles the lock. ACTION_UP, ACTION_CANCEL or
                                // a real drag cancels the timer first.
                                handler.postDelayed(lockRunnable, 1000);
                            } else {
                                handler.postDelayed(unlockRunnable, 1000);
                            }
                        }

                        // Touching a tucked, unlocked ball re-centers its dock gravity and returns
                        // it to IDLE. Its x position stays at the edge until release snaps it.
                        if (BallStatus.HIDE.equals(status)
                                && lockStatus == BallLockStatus.UNLOCK) {
                            cancelMove();
                            consume = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (handler != null) {
                            handler.removeCallbacks(lockRunnable);
                            handler.removeCallbacks(unlockRunnable);
                        }
                        downX = moveX;
                        downY = moveY;
                        touching = false;
                        ballView.setPressed(false);

                        // Releasing after a drag ends the move without a click. Otherwise an
                        // unlocked, clickable ball performs its click.
                        if (BallStatus.MOVING.equals(status)) {
                            status = BallStatus.IDLE;
                        } else if (lockStatus == BallLockStatus.UNLOCK && clickable) {
                            ballView.performBallClick();
                        }
                        if (lockStatus == BallLockStatus.UNLOCK) {
                            snapToEdge();
                        }
                        // Hides the ball if the drag ended over the hide icon, then removes the
                        // icon window.
                        showGuideIfNeeded();
                        setIconVisible(false);
                        consume = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag starts once either axis passes touchSlop; after that every move
                        // is applied. With touchSlop 8, a move of 5 px in x and 9 px in y starts
                        // dragging.
                        if (BallStatus.MOVING.equals(status)
                                || Math.abs(moveX - downX) > touchSlop
                                || Math.abs(moveY - downY) > touchSlop) {
                            if (handler != null) {
                                handler.removeCallbacks(lockRunnable);
                                handler.removeCallbacks(unlockRunnable);
                            }
                            // A locked ball only cancels the timers and does not move.
                            if (lockStatus == BallLockStatus.LOCK) {
                                consume = true;
                                break;
                            }

                            if (!BallStatus.MOVING.equals(status)) {
                                ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                ballView.setDockGravity(Gravity.CENTER);
                                status = BallStatus.MOVING;
                            }

                            moveBy(moveX - downX, moveY - downY);
                            // Lets the tips switch sides as the ball nears an edge.
                            checkEdgeHide(layoutParams.x, layoutParams.y);
                            downX = moveX;
                            downY = moveY;
                            // Adds the hide icon on the first drag step, then re-tests overlap
                            // with it on each later step.
                            setIconVisible(true);
                            consume = true;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                consume = true;
            }
            return consume;
        }

        /**
         * Scratch rectangle reused to avoid allocating one on each move event.
         */
        private Rect rect = new Rect();

        /**
         * Switches the tips layout as the ball is dragged toward an edge. Example: screen 1080,
         * ball 100, right tips 300 wide. At x 530, 300 + 530 + 250 reaches 1080, so
         * showTips(false) runs. With left tips visible, any x up to the ball width calls
         * showTips(true).
         */
        private void checkEdgeHide(float x, float y) {
            if (ballView != null && leftTips != null && rightTips != null) {
                if (leftTips.getVisibility() == View.VISIBLE || rightTips.getVisibility() == View.VISIBLE) {
                    if (rightTips.getVisibility() == View.VISIBLE) {
                        rightTips.getGlobalVisibleRect(rect);
                        int width = rect.right - rect.left;
                        if ((width + x + 2.5f * ballView.getViewWidth()) >= ScreenUtils.getScreenWidth(ballView.getContext())) {
                            ballView.showTips(false);
                        }
                    } else if (leftTips.getVisibility() == View.VISIBLE) {
                        leftTips.getGlobalVisibleRect(rect);
                        if (x <= ballView.getViewWidth()) {
                            ballView.showTips(true);
                        }
                    }
                }
            }
        }

        /**
         * Chooses the left edge when the ball's center is in the left half or the ball is near the
         * left edge; otherwise it chooses the right edge. Example: screen 1080, ball 100, x 400,
         * no left tips. 400 + 50 = 450 is at most 540, so the ball animates to x 0.
         */
        private void snapToEdge() {
            if (ballView == null) {
                return;
            }
            boolean visible = ballView.isTipsVisible();
            float toX = -1;
            if (isOnLeftHalf() || isNearLeft()) {
                toX = leftEdgeX();
                if (visible) {
                    ballView.alignTips(true);
                }
            } else if (isOnRightHalf() || isNearRight()) {
                toX = rightEdgeX();
                if (visible) {
                    ballView.alignTips(false);
                }
            } else {
                return;
            }
            // A tucked ball is left where it is.
            if (status == BallStatus.HIDE) {
                return;
            }
            status = BallStatus.ANIM;
            if (layoutParams != null) {
                // Animates only x, linearly over 300 ms, and keeps y unchanged.
                ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, toX);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Schedules the tuck only if nothing changed the status during the
                        // animation.
                        if (BallStatus.ANIM.equals(status)) {
                            status = BallStatus.IDLE;
                            scheduleHide();
                        }
                    }
                });

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object value = animation.getAnimatedValue();
                        if (value instanceof Float) {
                            int x = ((Float) value).intValue();
                            moveTo(x, layoutParams.y);
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * Three seconds after a snap, tucks the ball if it is still IDLE and sits exactly at the
         * left or right edge x. The tuck sets dock gravity toward that side and marks the status
         * HIDE.
         */
        private void scheduleHide() {
            if (ballView != null) {
                if (hideRunnable != null) {
                    ballView.removeCallbacks(hideRunnable);
                }
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (layoutParams != null && ballView != null
                                && BallStatus.IDLE.equals(status)
                                && (layoutParams.x == leftEdgeX() || layoutParams.x == rightEdgeX())) {
                            ballView.setDockGravity(isNearLeft() ? Gravity.START : Gravity.END);
                            if (isNearRight()) {
                                if (windowManager != null) {
                                    // Pins a right-side ball to the screen width, which is the
                                    // same value rightEdgeX returns.
                                    layoutParams.x = ScreenUtils.getScreenWidth(ballView.getContext());
                                    moveTo(layoutParams.x, layoutParams.y);
                                }
                            }
                            status = BallStatus.HIDE;
                        }
                    }
                };
                ballView.postDelayed(hideRunnable, 3000);
            }
        }

        /**
         * Undoes a tuck's dock gravity so the ball can be dragged again.
         */
        private void cancelMove() {
            if (ballView != null) {
                ballView.setDockGravity(Gravity.CENTER);
                status = BallStatus.IDLE;
            }
        }

        /**
         * When true, adds the icon window with its entrance animation on the first call and
         * updates the overlap test on later calls. When false, stops the animation and removes the
         * window. Every failure is caught and logged.
         */
        private void setIconVisible(boolean visible) {
            try {
                if (visible) {
                    if (iconView != null && ballView != null) {
                        updateHideState();
                    } else if (iconView == null && ballView != null) {
                        // A new icon starts with no pending hide, so overlap is computed fresh on
                        // the next move.
                        if (pendingHide) {
                            pendingHide = false;
                        }
                        Context context = ballView.getContext();
                        if (context != null && windowManager != null) {
                            iconView = new FloatingIconView(context);
                            windowManager.addView(iconView, iconLayoutParams);
                            animateIconIn();
                        }
                    }
                } else {
                    if (iconAnimator != null) {
                        if (iconAnimator.isRunning()) {
                            iconAnimator.cancel();
                        }
                        iconAnimator = null;
                    }
                    if (windowManager != null && iconView != null) {
                        windowManager.removeView(iconView);
                    }
                    if (iconView != null) {
                        iconView = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the icon invisible until it is laid out, then slides it from one full height below
         * its place up to its place over 300 ms.
         */
        private void animateIconIn() {
            if (iconView != null) {
                iconView.setVisibility(View.INVISIBLE);
                iconView.setBackgroundResource(R.drawable.mumu_floating_hide_bg);
                iconView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iconView != null) {
                            try {
                                iconView.setVisibility(View.VISIBLE);
                                iconView.setTranslationY(iconView.getHeight());
                                ObjectAnimator animator = new ObjectAnimator();
                                animator.setTarget(iconView);
                                animator.setPropertyName("translationY");
                                animator.setFloatValues(0);
                                animator.setInterpolator(new AccelerateInterpolator());
                                animator.setDuration(300);
                                animator.start();
                                iconAnimator = animator;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the animation fails, the icon is simply shown in its final
                                // place.
                                iconView.setVisibility(View.VISIBLE);
                                iconView.setTranslationY(0);
                                iconAnimator = null;
                            }
                        }
                    }
                });
            }
        }

        /**
         * Treats the ball and the hide icon as circles and flags a hide when their centers are
         * within the sum of their radii plus 1. Example: hide radius 60, ball width 100, so the
         * limit is 111. Centers 100 px apart give 10000, which is at most 12321, so the hide is
         * pending.
         */
        private void updateHideState() {
            if (ballView == null || layoutParams == null || iconView == null || iconLayoutParams == null) {
                return;
            }
            int screenHeight = screenHeight();
            int iconX = (int) (iconView.getHideIconCenterX() + 0.5f);
            // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values.
            int iconY = (int) (0.5f * screenHeight - iconView.getHeight() + iconView.getHideIconCenterY() + 0.5f);

            // Visible left tips sit before the ball inside the view, so their width is added to
            // reach the ball's own position.
            int tipsOffsetX = (leftTips != null && leftTips.getVisibility() == View.VISIBLE) ? leftTips.getWidth() : 0;
            int ballCenterX = tipsOffsetX + layoutParams.x + ballView.getViewWidth() / 2;
            int ballCenterY = layoutParams.y;
            int widthRadius = iconView.getHideIconRadius() + ballView.getViewWidth() / 2 + 1;
            // showGuideIfNeeded consumes this flag on release.
            pendingHide = (ballCenterX - iconX) * (ballCenterX - iconX) +
                    (ballCenterY - iconY) * (ballCenterY - iconY) <=
                    widthRadius * widthRadius;

            iconView.setIconState(pendingHide);
        }

        /**
         * Runs only when a hide is pending, and clears the flag. If the guide was dismissed
         * before, the ball is hidden directly. Otherwise the ball is hidden and the guide opens.
         * Confirming keeps it hidden, cancelling restores the saved position and shows it again,
         * and dismissing stores the choice.
         */
        private void showGuideIfNeeded() {
            if (pendingHide) {
                pendingHide = false;
                if (ballView == null || ballView.getContext() == null) {
                    return;
                }
                try {
                    if (guideDismissed) {
                        hide();
                    } else {
                        if (activityRef == null) {
                            return;
                        }
                        // An already open guide blocks a second one.
                        if (guideDialog != null && guideDialog.isShowing()) {
                            return;
                        }
                        hide();
                        guideDialog = FloatingGuideDialog.createAndShow(activityRef.get(), new FloatingGuideDialog.GuideDialogListener() {
                            @Override
                            public void onConfirmed() {
                                // close the floating
                                MuMuFloating.this.hide();
                            }

                            @Override
                            public void onCancelled() {
                                restoreX = lastX;
                                restoreY = lastY;
                                // Restore floating
                                MuMuFloating.this.showIfPossible();
                            }

                            @Override
                            public void onDismissed(boolean confirmed) {
                                guideDialog = null;
                                // Preferences are written only when the choice differs from the
                                // cached value.
                                if (confirmed != guideDismissed) {
                                    guideDismissed = confirmed;
                                    try {
                                        FloatingPrefs.setGuideDismissed(confirmed);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Updates the flag only for the owning activity, matched by hash code.
         */
        public void setActivityResumed(@NonNull Activity activity, boolean resumed) {
            if (activityHash == activity.hashCode()) {
                activityResumed = resumed;
            }
        }

        /**
         * True when the ball's left side lies within 1.5 ball widths of x 0. With a ball 100 wide
         * and no tips, that means x up to 150.
         */
        public boolean isNearLeft() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            int tipsOffsetX = (leftTips != null && leftTips.getVisibility() == View.VISIBLE) ? leftTips.getWidth() : 0;
            return layoutParams.x + tipsOffsetX <= 1.5f * ballView.getViewWidth();
        }

        /**
         * Compares the ball's center with the screen middle using integer division. Any exception
         * counts as false.
         */
        private boolean isOnLeftHalf() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            try {
                int tipsOffsetX = (leftTips != null && leftTips.getVisibility() == View.VISIBLE) ? leftTips.getWidth() : 0;
                return layoutParams.x + tipsOffsetX + ballView.getViewWidth() / 2 <= screenWidth() / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True when the ball's left side lies within 2.5 ball widths of the right edge. On a
         * 1080-wide screen with a ball 100 wide, that means x from 830.
         */
        public boolean isNearRight() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            int tipsOffsetX = (leftTips != null && leftTips.getVisibility() == View.VISIBLE) ? leftTips.getWidth() : 0;
            return layoutParams.x + tipsOffsetX >= screenWidth() - 2.5f * ballView.getViewWidth();
        }

        /**
         * Mirror of isOnLeftHalf. When the center sits exactly at the middle, both tests are true
         * and snapToEdge picks the left edge.
         */
        private boolean isOnRightHalf() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            try {
                int tipsOffsetX = (leftTips != null && leftTips.getVisibility() == View.VISIBLE) ? leftTips.getWidth() : 0;
                return layoutParams.x + tipsOffsetX + ballView.getViewWidth() / 2 >= screenWidth() / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Get left edge position (x).
         */
        private int leftEdgeX() {
            return 0;
        }

        /**
         * Get right edge position (x).
         */
        private int rightEdgeX() {
            // Returns the full screen width, not the screen width minus the ball width.
            if (ballView == null) {
                return 0;
            }
            return screenWidth();
        }

        /**
         * Get screen width
         */
        private int screenWidth() {
            // Returns 0 once destroy has cleared windowManager, which makes the half and near-edge
            // tests compare against 0.
            return windowManager == null ? 0 : windowManager.getDefaultDisplay().getWidth();
        }

        /**
         * Get screen height
         */
        private int screenHeight() {
            // Also used in init to size the icon window params, so it needs windowManager to be
            // set earlier in init.
            return windowManager == null ? 0 : windowManager.getDefaultDisplay().getHeight();
        }

        @Nullable
        public MuMuBallView getBallView() {
            return ballView;
        }
    }
}
