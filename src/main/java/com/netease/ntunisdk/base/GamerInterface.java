package com.netease.ntunisdk.base;

/** What the game calls on the SDK, through SdkMgr.getInst(). */
public interface GamerInterface {
    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntExtendFunc(String json);

    void logout();

    void switchAccount();

    void openManager();

    void checkOrder(OrderInfo order);

    void upLoadUserInfo();

    void guestBind();

    void share(ShareInfo info);

    void updateRank(String leaderboardId, double score);

    void displayLeaderboard(String leaderboardId);

    void updateAchievement(String achievementId, int step);

    void displayAchievement();

    void queryFriendList();

    void queryFriendListInGame();

    void queryAvailablesInvitees();

    void queryMyAccount();

    void showFAQs();

    void showConversation();

    /** The game's call for trackCustomEvent: an event for the ad and support channels. */
    void ntTrackCustomEvent(String eventName, String json);

    String getPropStr(String key);

    String getPropStr(String key, String def);

    int getPropInt(String key, int def);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    String getChannel();

    String getUdid();

    int getCCPerformance();

    void ntCCStartService();

    void ntCCStopService();

    int getCCWindowState();
}
