/*
 * Declares four rank-list calls, none of which returns a value, so every result, including that of
 * addRankData, reaches the caller only through the IRanklistCallback passed last.
 */
package com.common.route.ranklist;

/**
 * The rank-list module; the hosting app registers it in the ServiceContainer.
 */
public interface RankListProvider {
    /**
     * All four calls take rankId and userId as their first two arguments.
     */
    void queryRankList(String rankId, String userId, String rankType, int startIndex, int pageSize, int sortType, String filter, String extra, IRanklistCallback callback);

    void addRankData(String rankId, String userId, String userName, String score, String avatarUrl, String extraInfo, int dataType, IRanklistCallback callback);

    void queryUserRankList(String rankId, String userId, String userName, int startIndex, String filter, String extra, IRanklistCallback callback);

    void queryRank(String rankId, String userId, IRanklistCallback callback);
}
