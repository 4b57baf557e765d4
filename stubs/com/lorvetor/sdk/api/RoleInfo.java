// Stand-in: part of the game-SDK aggregator's API (the host framework, not served). The plug-in
// reads nothing of the game's role.
package com.lorvetor.sdk.api;

public class RoleInfo {
}
