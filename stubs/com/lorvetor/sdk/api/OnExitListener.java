// Stand-in: part of the game-SDK aggregator's API (the host framework, not served).
package com.lorvetor.sdk.api;

public interface OnExitListener {
    void onSdkExit();
}
