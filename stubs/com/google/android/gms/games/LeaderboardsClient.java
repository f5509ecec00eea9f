/* Stand-in for Play Games' leaderboards client. The leaderboards hold the scores a test gave
 * (setScores) plus those submitted; `a` loads the top entries, `b` the entries around the
 * player, loadCurrentPlayerLeaderboardScore the player's own. An unknown leaderboard fails. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    /**
     * Static and keyed only by leaderboard id, so every client and account shares one board, where
     * Play Games keeps scores on its servers.
     */
    private static final Map<String, List<LeaderboardScore>> boards = new HashMap<>();
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The entries of a leaderboard, best first. */
    public static void setScores(String leaderboardId, LeaderboardScore... scores) {
        boards.put(leaderboardId, new ArrayList<>(Arrays.asList(scores)));
    }

    /** Keeps the player's best score and ranks the board again. */
    static void submit(String leaderboardId, GoogleSignInAccount player, long score) {
        List<LeaderboardScore> old = boards.containsKey(leaderboardId) ? boards.get(leaderboardId) : new ArrayList<LeaderboardScore>();
        List<LeaderboardScore> entries = new ArrayList<>();
        for (LeaderboardScore s : old) {
            if (player.getId().equals(s.getPlayerId())) {
                score = Math.max(score, s.B1());
            } else {
                entries.add(s);
            }
        }
        entries.add(new LeaderboardScore(0, score, player.getDisplayName(), player.getId()));
        entries.sort((x, y) -> Long.compare(y.B1(), x.B1()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (LeaderboardScore s : entries) {
            ranked.add(new LeaderboardScore(ranked.size() + 1, s.B1(), s.H1(), s.getPlayerId()));
        }
        boards.put(leaderboardId, ranked);
    }

    private int playerIndex(List<LeaderboardScore> entries) {
        for (int i = 0; i < entries.size(); i++) {
            if (account.getId().equals(entries.get(i).getPlayerId())) {
                return i;
            }
        }
        return -1;
    }

    private Task<AnnotatedData<LeaderboardScores>> load(String leaderboardId, int from, int maxResults) {
        List<LeaderboardScore> entries = boards.get(leaderboardId);
        if (entries == null) {
            return Task.forError(new IllegalArgumentException("unknown leaderboard " + leaderboardId));
        }
        int start = Math.max(0, Math.min(from, entries.size() - maxResults));
        List<LeaderboardScore> page = entries.subList(start, Math.min(entries.size(), start + maxResults));
        return Task.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(page))));
    }

    /**
     * The time span, collection and reload flag are ignored in this stub, so every call reads the
     * same list; Play Games filters by time span and by public or social collection.
     */
    public Task<AnnotatedData<LeaderboardScores>> a(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return load(leaderboardId, 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> b(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> entries = boards.get(leaderboardId);
        int at = entries == null ? -1 : playerIndex(entries);
        return load(leaderboardId, at < 0 ? 0 : at - maxResults / 2, maxResults);
    }

    /**
     * As with the loads above, the time span and collection are ignored here.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        List<LeaderboardScore> entries = boards.get(leaderboardId);
        if (entries == null) {
            return Task.forError(new IllegalArgumentException("unknown leaderboard " + leaderboardId));
        }
        int at = playerIndex(entries);
        return Task.forResult(new AnnotatedData<>(at < 0 ? null : entries.get(at)));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }
}
