package com.netease.ntunisdk.base;

import java.util.List;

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

    void updateEvent(String eventId, int value);

    void displayQuests(int[] questIds);

    void queryFriendList();

    void queryFriendListInGame();

    void queryAvailablesInvitees();

    void queryMyAccount();

    void showFAQs();

    void showConversation();

    void setUserIdentifier(String userIdentifier);

    void querySkuDetails(String itemType, List<String> skus);

    void queryInventory();

    void consume(OrderInfo order);

    void removeCheckedOrders(String orderId);

    List<OrderInfo> getCheckedOrders();

    /** The game's call for trackCustomEvent: an event for the ad and support channels. */
    void ntTrackCustomEvent(String eventName, String json);

    String getPropStr(String key);

    String getPropStr(String key, String def);

    int getPropInt(String key, int def);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    boolean hasPlatform(String platform);

    boolean isBinded(String authName);

    int getAuthType();

    String getAuthTypeName();

    String getLoginUid();

    String getLoginSession();

    String getDeviceId();

    void setDebugMode(boolean debug);

    String getChannel();

    String getUdid();

    int getCCPerformance();

    void ntCCStartService();

    void ntCCStopService();

    int getCCWindowState();
}
