package com.obbedex.services.screentime;

/**
 * Whether the user centre asks the game to check the user's screen time.
 */
public class ScreenTimeManager {
    public static final ScreenTimeManager INSTANCE = new ScreenTimeManager();

    private boolean checkScreenTime;

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }

    public void setCheckScreenTime(boolean checkScreenTime) {
        this.checkScreenTime = checkScreenTime;
    }
}
