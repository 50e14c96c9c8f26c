/*
 * Static entry points that forward ranking-list queries and score submissions to the
 * RankListProvider registered in ServiceContainer. Each method looks the provider up on every call
 * and passes its arguments through unchanged.
 */
package ranklist;

import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import app.service.ServiceContainer;

public class RankListFacade {
    /**
     * When no provider is registered, the call is dropped. Nothing is forwarded and this code
     * never invokes callback, so a caller waiting on it gets no reply from here.
     */
    public static void queryRankList(String rankId, String userId, String rankType, int startIndex, int pageSize, int sortType, String filter, String extra, IRanklistCallback callback) {
        RankListProvider ranklistProvider = ServiceContainer.getInstance().getService(RankListProvider.class);
        if (ranklistProvider != null) {
            ranklistProvider.queryRankList(rankId, userId, rankType, startIndex, pageSize, sortType, filter, extra, callback);
        }
    }
    
    /**
     * Uses the same lookup and silent drop as queryRankList. The score goes through as a String,
     * and dataType is passed as given.
     */
    public static void addRankData(String rankId, String userId, String userName, String score, String avatarUrl, String extraInfo, int dataType, IRanklistCallback callback) {
        RankListProvider ranklistProvider = ServiceContainer.getInstance().getService(RankListProvider.class);
        if (ranklistProvider != null) {
            ranklistProvider.addRankData(rankId, userId, userName, score, avatarUrl, extraInfo, dataType, callback);
        }
    }
    
    /**
     * If the provider is missing, this returns without forwarding anything or calling callback.
     */
    public static void queryUserRankList(String rankId, String userId, String userName, int startIndex, String filter, String extra, IRanklistCallback callback) {
        RankListProvider ranklistProvider = ServiceContainer.getInstance().getService(RankListProvider.class);
        if (ranklistProvider != null) {
            ranklistProvider.queryUserRankList(rankId, userId, userName, startIndex, filter, extra, callback);
        }
    }
    
    /**
     * Forwards only the rank id, user id and callback, and does nothing when the provider is
     * missing.
     */
    public static void queryRank(String rankId, String userId, IRanklistCallback callback) {
        RankListProvider ranklistProvider = ServiceContainer.getInstance().getService(RankListProvider.class);
        if (ranklistProvider != null) {
            ranklistProvider.queryRank(rankId, userId, callback);
        }
    }
}
