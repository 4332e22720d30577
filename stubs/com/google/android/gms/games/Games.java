/*
 * Stand-in for Google Play games services (play-services-games, a games service that is not here):
 * the Games API needs a signed-in user; leaderboards keep each board's best score and achievements
 * their steps and unlocks, and their pages are intents carrying what is kept.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";
    public static final Api API = new Api("Games.API", true);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut(client);
    }

    public static final class Leaderboards {
        private static final Map<String, Long> BEST = new HashMap<>();

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = BEST.get(leaderboardId);
            if (best == null || score > best) {
                BEST.put(leaderboardId, score);
            }
            Log.i(TAG, "submitScore " + leaderboardId + " " + score + ", best " + BEST.get(leaderboardId));
        }

        public static synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
            Long best = BEST.get(leaderboardId);
            return best == null ? intent : intent.putExtra("score", best.longValue());
        }
    }

    public static final class Achievements {
        private static final Map<String, Integer> STEPS = new HashMap<>();
        private static final Set<String> UNLOCKED = new HashSet<>();

        public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            Integer steps = STEPS.get(id);
            STEPS.put(id, (steps == null ? 0 : steps) + numSteps);
            Log.i(TAG, "increment " + id + " to " + STEPS.get(id));
        }

        public static synchronized void unlock(GoogleApiClient client, String id) {
            UNLOCKED.add(id);
            Log.i(TAG, "unlock " + id);
        }

        public static synchronized Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putExtra("steps", new HashMap<>(STEPS)).putExtra("unlocked", new HashSet<>(UNLOCKED));
        }
    }
}
