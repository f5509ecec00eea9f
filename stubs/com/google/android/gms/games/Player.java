/* Stand-in for Play Games' Player: `V0` is the player id. */
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    public Player(String playerId) {
        this.playerId = playerId;
    }

    public String V0() {
        return playerId;
    }
}
