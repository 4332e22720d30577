package com.netease.ntunisdk.base;

/** A leaderboard query, handed to a channel's queryRank. */
public class QueryRankInfo {
}
