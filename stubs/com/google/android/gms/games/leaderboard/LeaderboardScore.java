/* Stand-in for Play Games' leaderboard entry: `A1` rank, `B1` raw score, `H1` display name. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rank;
    private final long score;
    private final String displayName;
    private final String playerId;

    public LeaderboardScore(long rank, long score, String displayName, String playerId) {
        this.rank = rank;
        this.score = score;
        this.displayName = displayName;
        this.playerId = playerId;
    }

    public long A1() {
        return rank;
    }

    public long B1() {
        return score;
    }

    public String H1() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }
}
