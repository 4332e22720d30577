/*
 * What the game hands the SDK at start: its id, its app channel, the account server's address,
 * its language and whether to debug.
 */
package com.netease.mpay.oversea;

public class GameConfig {
    /** The account server that a build uses when the game names none. */
    public static final String DEFAULT_HOST = "https://api.sdk.example";

    public final String gameId;
    public final String appChannel;
    public final String host;
    public final GameLanguage language;
    public final boolean debug;
    /** The login types the game doesn't offer. */
    private Integer[] forbidChannels = new Integer[0];

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.host = host;
        this.language = language;
        this.debug = debug;
    }

    public void setForbidChannels(Integer[] forbidChannels) {
        this.forbidChannels = forbidChannels == null ? new Integer[0] : forbidChannels;
    }

    public boolean isForbidden(int loginType) {
        for (Integer forbidden : forbidChannels) {
            if (forbidden == loginType) {
                return true;
            }
        }
        return false;
    }

    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, DEFAULT_HOST, language, debug);
    }
}
