package com.netease.ntunisdk.base;

/** A user or friend as a channel reports it to the game. */
public class AccountInfo {
    private String accountId;
    private String nickname;
    private String remark;
    private String icon;
    private boolean inGame;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    @Override
    public String toString() {
        return "AccountInfo{id=" + accountId + ", nickname=" + nickname + ", remark=" + remark
                + ", icon=" + icon + ", inGame=" + inGame + "}";
    }
}
