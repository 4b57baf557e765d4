/*
 * Drives the floating ball of MuMuFloatingManager under Robolectric against a local test server.
 * setUp starts the services, initialises the shared manager with the application, builds an
 * activity and gives it a linear-acceleration sensor for shake detection. Tests show the ball,
 * dispatch synthetic touch events straight into the ball view, and advance the paused main
 * looper's clock so that animations, delays and long presses run. They then inspect the window
 * layout params, child views, dialogs, toasts, started activities and server requests. The cases
 * cover docking, recreation, hiding through the hide icon and its guide, snapping, locking, the
 * red dot, shakes, popups and the user centre.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obbedex.services.MuMuServices;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.SdkApi;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.data.UserDataStore;
import com.obbedex.services.data.prefs.FloatingPrefs;
import com.obbedex.services.screentime.ScreenTimeManager;
import com.obbedex.services.util.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import com.obbedex.services.floating.FloatingIconView;

import java.time.Duration;

import standin.ServicesServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class MuMuFloatingManagerTest {
    /**
     * The manager is a singleton kept across tests, so tearDown destroys the activity and clears
     * the login, leaving the next test logged out with no live ball.
     */
    private final MuMuFloatingManager manager = MuMuFloatingManager.getInstance();
    private ServicesServer server;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ServicesServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MuMuServices.start(app, "app-9", "mumu", "sub-3", "game-5", true);
        manager.init(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Robolectric registers no sensors by default, and the shake test looks this one up with
        // getDefaultSensor.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserDataStore.getInstance().setLoginInfo(null);
        server.stop();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due in that span; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MuMuBallView ball() {
        return manager.getFloating().getBallView();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) ball().getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        // Events go straight to the ball view with times of 0, so any waiting between them comes
        // only from idle.
        ball().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Shows the ball and lets it settle on the left edge. */
    private void showSettled() {
        manager.show(activity);
        // 400 ms is enough for the ball to settle at x 0 before it is touched.
        idle(400);
    }

    private void login() {
        SdkApi.getInstance().loginByPassword("secret", new ResponseCallback<LoginEnvelope>(activity) {
            @Override
            public void onResponse(LoginEnvelope response) {
            }
        });
        Await.until(() -> UserDataStore.getInstance().isLoggedIn());
    }

    private FloatingIconView hideArea() {
        // The hide area is its own window view added through the activity's window manager, found
        // by type among the views the shadow tracks; the result is null when none is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof FloatingIconView) {
                return (FloatingIconView) view;
            }
        }
        return null;
    }

    /** Drags the ball from the left edge onto the hide icon and releases it there. */
    private void dropOnHideIcon() {
        // The same steps as the drop test, which checks that reaching 136,157 lights the hide
        // icon.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        idle(20);
        touch(MotionEvent.ACTION_MOVE, 136, 157);
        touch(MotionEvent.ACTION_UP, 136, 157);
    }

    @Test
    public void showAddsTheBallWithTipsSnapsAndDocksAndHideRemovesIt() {
        showSettled();
        assertTrue(ball().isAttachedToWindow());
        // Tips are visible as soon as the ball is shown.
        assertTrue(ball().isTipsVisible());
        assertEquals(0, params().x);
        // After 3000 ms more the ball docks: its centre shifts left by half the view width,
        // leaving half of it past the left edge.
        idle(3000);
        View center = ball().findViewById(R.id.mumu_ball_center);
        assertEquals(-ball().getViewWidth() / 2f, center.getTranslationX(), 0.1f);
        // The reference is kept because after hiding, ball() may no longer give the removed view.
        View shown = ball();
        manager.hide();
        idle(0);
        assertFalse(shown.isAttachedToWindow());
    }

    @Test
    public void theBallGoesWithItsActivityAndComesBackAfterRecreation() {
        showSettled();
        controller.recreate();
        activity = controller.get();
        // Straight after recreation the manager holds no ball. 400 ms later a new one is attached
        // with the new activity as its context.
        assertNull(manager.getFloating());
        idle(400);
        assertTrue(ball().isAttachedToWindow());
        assertEquals(activity, ball().getContext());
    }

    @Test
    public void dropOnTheHideIconHidesTheBallAndTheGuideCancelBringsItBack() {
        showSettled();
        View shown = ball();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 40, 40);
        // The ball follows a drag one to one: a move of 40 from x 0 gives x 40.
        assertEquals(40, params().x);
        idle(20);
        touch(MotionEvent.ACTION_MOVE, 136, 157);
        FloatingIconView area = hideArea();
        ImageView icon = (ImageView) area.findViewById(R.Ids.floatingHideIcon);
        // While the finger is over the icon, the icon shows its active drawable.
        assertEquals(R.Drawables.floatingHideIconActive, shadowOf(icon.getDrawable()).getCreatedFromResId());
        touch(MotionEvent.ACTION_UP, 136, 157);
        idle(0);
        // Releasing on the icon removes the ball and opens the guide dialog. Cancelling it re-adds
        // the ball at 0,0, its settled place before the drag.
        assertFalse(shown.isAttachedToWindow());
        ShadowDialog.getLatestDialog().findViewById(R.Ids.floatingGuideCancel).performClick();
        idle(0);
        assertTrue(ball().isAttachedToWindow());
        assertEquals(0, params().x);
        assertEquals(0, params().y);
    }

    @Test
    public void aConfirmedGuideKeepsTheBallHiddenAndItsCheckBoxSkipsTheNextGuide() {
        showSettled();
        dropOnHideIcon();
        Dialog guide = ShadowDialog.getLatestDialog();
        ((CheckBox) guide.findViewById(R.Ids.floatingGuideCheckBox)).setChecked(true);
        guide.findViewById(R.Ids.floatingGuideConfirm).performClick();
        idle(0);
        assertFalse(ball().isAttachedToWindow());
        assertTrue(FloatingPrefs.isGuideDismissed());

        manager.show(activity);
        idle(400);
        dropOnHideIcon();
        idle(0);
        assertFalse(ball().isAttachedToWindow());
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDropAwayFromTheIconSnapsToTheNearerEdgeAndDocksThere() {
        showSettled();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 250, -100);
        touch(MotionEvent.ACTION_UP, 250, -100);
        idle(400);
        assertTrue(ball().isAttachedToWindow());
        // A drop at x 250 is nearer the right edge, so the ball snaps to x 320, the right-edge
        // position on this screen.
        assertEquals(320, params().x);
        idle(3000);
        View center = ball().findViewById(R.id.mumu_ball_center);
        // Docked on the right, the centre shifts by plus half the view width while x stays 320.
        assertEquals(ball().getViewWidth() / 2f, center.getTranslationX(), 0.1f);
        assertEquals(320, params().x);
    }

    @Test
    public void aLongPressLocksTheBallWhichThenHoldsStillUntilALongPressUnlocksIt() {
        showSettled();
        // The dot is set before locking, to show later that a lock and unlock leave it, unlike a
        // tap.
        ball().setRedDotVisible(true);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Holding 1000 ms without moving counts as a long press. It toasts, swaps in the locked
        // icon and shows the tips.
        idle(1000);
        assertEquals("Ball locked", ShadowToast.getTextOfLatestToast());
        ImageView icon = (ImageView) ball().findViewById(R.Ids.ballIcon);
        assertEquals(R.Drawables.ballLocked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(ball().isTipsVisible());
        idle(300);
        touch(MotionEvent.ACTION_UP, 0, 0);

        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // While locked, a drag of 100,100 leaves the ball at 0,0.
        assertEquals(0, params().x);
        assertEquals(0, params().y);

        touch(MotionEvent.ACTION_DOWN, 0, 0);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals("Ball unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(R.Drawables.ballUnlocked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The red dot is still visible after the unlocking long press.
        assertEquals(View.VISIBLE, ball().findViewById(R.Ids.ballRedDot).getVisibility());
    }

    @Test
    public void aTapClearsTheRedDotAndRefreshesTheUserCentre() {
        // The login comes first so that the tap's user-centre refresh reaches the server, which
        // the test awaits as a "user/center" request.
        login();
        showSettled();
        ball().setRedDotVisible(true);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // A down and an up at the same point with no idle between them is a tap.
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.GONE, ball().findViewById(R.Ids.ballRedDot).getVisibility());
        Await.until(() -> server.last("user/center") != null);
    }

    @Test
    public void aShakeHidesTheShownBallThroughTheGuideAndShowsTheHiddenOne() {
        showSettled();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        idle(2000);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, 12}).build());
        idle(0);
        assertFalse(ball().isAttachedToWindow());
        ShadowDialog.getLatestDialog().findViewById(R.Ids.floatingGuideConfirm).performClick();
        idle(2000);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, -12}).build());
        idle(0);
        assertTrue(ball().isAttachedToWindow());
    }

    @Test
    public void afterALoginTheWebTokensBecomeCookiesAndThePopupsShowTheRedDotAndPage() {
        login();
        String token = UserDataStore.getInstance().getLoginInfo().getToken();
        manager.show(activity);
        // After a login, showing the ball fetches the popups. The server's default answer turns
        // the red dot on.
        Await.until(() -> ball().findViewById(R.Ids.ballRedDot).getVisibility() == View.VISIBLE);
        // The login token is written as a user_token cookie for the H5 host.
        assertEquals("user_token=" + token, CookieManager.getInstance().getCookie("https://h5.example"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5LaunchActivity.class.getName(), page.getComponent().getClassName());
        // The popup page opens in H5LaunchActivity with the game id given to MuMuServices.start.
        assertTrue(page.getStringExtra(H5LaunchActivity.EXTRA_URL).endsWith("/popup?game_id=game-5"));
        // The popups request sends the login token as service_id. The "token=" prefix only labels
        // a failure message.
        assertEquals("token=" + token, "token=" + server.last("game/popups").params.get("service_id"));
    }

    @Test
    public void popupsShowTheRedDotOnlyWhenAskedWithTwo() {
        // With showRedDot 1 the dot stays GONE. The started page shows that the popups answer was
        // handled before the check.
        server.showRedDot = 1;
        login();
        manager.show(activity);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.GONE, ball().findViewById(R.Ids.ballRedDot).getVisibility());
    }

    @Test
    public void refreshUserCenterStoresTheUserCentreAndTheScreenTimeFlag() {
        // The flag is cleared first, so a true after the refresh can only come from the
        // user-centre answer.
        ScreenTimeManager.INSTANCE.setCheckScreenTime(false);
        login();
        showSettled();
        manager.refreshUserCenter(activity);
        Await.until(() -> UserDataStore.getInstance().getUserCenterInfo() != null);
        assertTrue(ScreenTimeManager.INSTANCE.isCheckScreenTime());
    }
}
