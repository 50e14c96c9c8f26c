/*
 * Runs one header-bidding round for an ad slot and keeps its outcome: builds one adapter per
 * configured bid platform, sends S2S and BKS bids through RemoteBidRequester, and starts C2S bids
 * on the adapters themselves. setRequestBid does the work on a pool thread that blocks on a
 * three-count CountDownLatch, one count each for S2S, BKS and C2S. S2S and BKS count down from
 * their auction callbacks, and C2S counts down from notifyBidAdapterLoad. checkBiddingComplete
 * then picks the highest price from the price-sorted mBidLoadAdapters as mWinAdapter. The status
 * field gates which calls act: whether a new round may start, and which adapters are loaded,
 * shown, told they won or lost, or kept in the C2S cache between rounds.
 */
package ads.bid;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.TypeUtil;
import com.jh.adapters.AdAdapter;
import com.utils.AdsBidStatus;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adconfig.BannerAdConfig;
import adconfig.BidPlatConfig;
import adconfig.BidRequestConfig;
import auction.AuctionCallback;
import auction.RemoteBidRequester;
import bidder.BidResult;
import bidder.BidderRequest;
import constant.AdsConstants;
import sdk.AdSdkManager;
import sdk.BidLogger;
import threadpool.ThreadPoolUtils;

public class BidController extends AdController {

    private static final String TAG = "BaseBidController";

    /**
     * Per-platform bid settings copied from config by setBidConfig; null or empty means
     * isNoBidConfig is true and no round is started.
     */
    public List<BidPlatConfig> bidConfigs;

    private AdAdapter mWinAdapter = null;//最终胜出实例
    private AdAdapter mSelectShowAdapter = null;//当前选中Show的适配器
    private AdsBidStatus status = AdsBidStatus.DEFAULT;

    /**
     * These three maps are keyed by platformId, so a second config entry with the same platform
     * replaces the first; clearCache empties them at the start of every round.
     */
    public ConcurrentHashMap<Integer, AdAdapter> mBKSBidPlatIdAdapters; // 所有bks bidding 平台的dau适配器
    public ConcurrentHashMap<Integer, AdAdapter> mS2SBidPlatIdAdapters; // 所有S2S bidding 平台的dau适配器
    public ConcurrentHashMap<Integer, AdAdapter> mC2SBidPlatIdAdapters; // 所有 c2s bidding 平台的dau适配器
    /**
     * C2S adapters that returned a positive price, reused in later rounds instead of a new request
     * until clearCache expires them or they become the winner or the selected adapter.
     */
    public ConcurrentHashMap<Integer, AdAdapter> cacheC2SBidPlatIdAdapters;// 当前缓存的C2S BIDDING
    /**
     * Every adapter that reported back this round, kept sorted by descending price by sortList, so
     * index 0 is always the current best bid.
     */
    public List<AdAdapter> mBidLoadAdapters; //已经bidding 加载完成

    /**
     * Bid timeout in seconds; multiplied by 1000 for the adapters' request timeout and for the
     * latch wait.
     */
    public double mBidRequestOutTime = 10;
    /**
     * The three *Back flags record which bid type has finished this round; checkBiddingComplete
     * needs only S2S and BKS to be true.
     */
    private boolean isS2SBack = false;
    private boolean isBKSBack = false;
    private boolean isC2SBack = false;
    private final String C2S_CACHE_REQUEST_TIME = "c2s_cache_request_time";
    /**
     * Set true only when setRequestBid actually starts a round, and false when it returns early.
     */
    public volatile boolean isStartRequestBid = false;
    /**
     * Created fresh on the worker thread of each round and nulled after the wait, so callbacks
     * arriving after that skip the countdown.
     */
    private CountDownLatch countDownLatch;

    /**
     * Banner adapter that is currently on screen, set by setSelectBannerShowAdapter and used by
     * isSkipBannerRequest; volatile because the worker thread reads it.
     */
    private volatile AdAdapter showBannerAdapter = null;

    public BidController() {
        mBKSBidPlatIdAdapters = new ConcurrentHashMap<>();
        mS2SBidPlatIdAdapters = new ConcurrentHashMap<>();
        mC2SBidPlatIdAdapters = new ConcurrentHashMap<>();
        cacheC2SBidPlatIdAdapters = new ConcurrentHashMap<>();
        mBidLoadAdapters = Collections.synchronizedList(new ArrayList<AdAdapter>());
    }

    public void initBid(Context context){
        log("initBid");
    }

    /**
     * Reads the timeout and platform list from config; with no config the previous values are
     * kept.
     */
    public void setBidConfig() {
        if (config != null) {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
        log(" Bidding 配置:" + bidConfigs);
    }

    /**
     * Builds an adapter for each platform entry, choosing its class and bid type, then files it
     * into the map for that type. Entries without an adapter class, and entries for which
     * newDAUAdsdapter returns null, are skipped.
     */
    private void addBidAdapter(List<BidPlatConfig> bidConfigs) {
        for (int i = 0; i < bidConfigs.size(); i++) {
            BidPlatConfig bidConfig = bidConfigs.get(i);
            Class<?> mAdaperClazz;
            // Open-RTB entries find their class by material and slot type and are always treated
            // as S2S. Other entries find their class and bid type by platform id.
            if (bidConfig.openRtb == 1) {
                mAdaperClazz = getClassByOrtbMaterial(bidConfig.materialType, bidConfig.adzType);
            } else {
                mAdaperClazz = getClassByBidAdPlatId(bidConfig.platformId);
            }
            if (mAdaperClazz == null) {
                log("添加 BidAdapter 无此适配器 : " + bidConfig.platformId);
                continue;
            }

            AdsBidType bidType;
            if (bidConfig.openRtb == 1) {
                bidType = AdsBidType.S2S;
            } else {
                bidType = getPlatIdBidType(bidConfig.platformId);
            }

            BidRequestConfig config = new BidRequestConfig();
            config.platId = bidConfig.platformId;
            config.rate = TypeUtil.toDouble(bidConfig.rate);
            config.adIdVals = bidConfig.adIdVals;
            config.admobPlatVirIds = bidConfig.platVirIds;
            config.timesLimit = bidConfig.timesLimit;
            config.showOutTime = bidConfig.showTimeOut;
            config.sharePercent = bidConfig.sharePercent;
            config.platType = bidConfig.platType;
            config.reqInter = bidConfig.reqInter;
            // In this class newDAUAdsdapter returns null, so the null check below decides whether
            // anything is registered.
            AdAdapter adAdapter = newDAUAdsdapter(mAdaperClazz, config);

            if (adAdapter != null) {
                // The timeout is passed in milliseconds, e.g. 10 seconds becomes 10000.
                adAdapter.setReqOutTime(TypeUtil.doubleToInt(mBidRequestOutTime * 1000));
                adAdapter.setBiddingType(bidType);
                adAdapter.setFloorPrice(bidConfig.floorPrice);
                // Status moves to REQUEST only when at least one adapter of a known bid type was
                // registered; a type other than these three leaves the adapter out of every map.
                if (bidType.equals(AdsBidType.S2S)) {
                    mS2SBidPlatIdAdapters.put(bidConfig.platformId, adAdapter);
                    status = AdsBidStatus.REQUEST;
                } else if (bidType.equals(AdsBidType.C2S)) {
                    mC2SBidPlatIdAdapters.put(bidConfig.platformId, adAdapter);
                    status = AdsBidStatus.REQUEST;
                } else if (bidType.equals(AdsBidType.BKS)) {
                    mBKSBidPlatIdAdapters.put(bidConfig.platformId, adAdapter);
                    status = AdsBidStatus.REQUEST;
                }
            }
        }
        log(" S2S:" + mS2SBidPlatIdAdapters);
        log(" C2S:" + mC2SBidPlatIdAdapters);
        log(" BKS:" + mBKSBidPlatIdAdapters);
    }

    //开始请求 bidding
    public void setRequestBid() {
        // With no config the state becomes NOBID. Once config is present again, NOBID is reset to
        // DEFAULT so the check below allows a new round.
        if (isNoBidConfig()) {
            status = AdsBidStatus.NOBID;
            isStartRequestBid = false;
            return;
        } else if (status == AdsBidStatus.NOBID) {
            status = AdsBidStatus.DEFAULT;
        }

        log(" status bidding 状态：" + status);

        // A new round starts only from an idle or finished state: DEFAULT, LOAD_FAIL, BID_FIL or
        // CLOSE. REQUEST, RESULT, LOAD and LOAD_SUC block it, so a round in progress or an unshown
        // winner is not replaced.
        boolean isNeedRquestBid = status == AdsBidStatus.DEFAULT
                || status == AdsBidStatus.LOAD_FAIL
                || status == AdsBidStatus.BID_FIL
                || status == AdsBidStatus.CLOSE;


        log(" AdType:" + AdType);
        // Banners refresh while they are on screen, so SHOW also allows a new round for them.
        if (TextUtils.equals(AdType, "banner")) {
            isNeedRquestBid = isNeedRquestBid || status == AdsBidStatus.SHOW;
        }

        if (!isNeedRquestBid) {
            isStartRequestBid = false;
            return;
        }
        isStartRequestBid = true;

        // Must run before addBidAdapter: it clears the per-type maps that addBidAdapter fills and
        // resets the *Back flags for this round.
        clearCache();

        log(" 加载Bidding 广告适配器");
        addBidAdapter(bidConfigs);

        // The rest runs off the caller's thread because it blocks on the latch for up to the bid
        // timeout plus one second.
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                // One count each for S2S, BKS and C2S; each group counts down once when it has
                // nothing to request or when its results are in.
                countDownLatch = new CountDownLatch(3);

                //s2s 请求开始
                ConcurrentHashMap<Integer, BidderRequest> s2sBidders = new ConcurrentHashMap<>();
                for (Map.Entry<Integer, AdAdapter> entry : mS2SBidPlatIdAdapters.entrySet()) {
                    int key = entry.getKey();
                    BidderRequest bidder = null;

                    AdAdapter dAdapter = entry.getValue();
                    boolean isSkipShwoBidAdapter = isSkipBannerRequest(key);
                    log(" 开始加载 S2S bid adapter " + key + "isSkipShowBidAdapter " + isSkipShwoBidAdapter);
                    // An S2S platform gets no request if it has hit its show limit, if it is the
                    // banner being shown within its refresh window, or if its request interval has
                    // not yet passed.
                    if (!dAdapter.canShowFourLimit()) {
                        // 当前平台不可以 展示
                    } else if (isSkipShwoBidAdapter) {
                        // 当前展示的是正在刷新的适配器
                    } else if (dAdapter != null && dAdapter.canReqInterAd()) {
                        bidder = dAdapter.handleBidder();
                    }
                    if (bidder != null) {
                        s2sBidders.put(key, bidder);
                    }
                }
                // No S2S bids to send, so that group is complete at once.
                if (s2sBidders.size() == 0) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                        isS2SBack = true;
                    }
                }

                //BKS 请求开始
                ConcurrentHashMap<Integer, BidderRequest> bksBidders = new ConcurrentHashMap<>();
                for (Map.Entry<Integer, AdAdapter> entry : mBKSBidPlatIdAdapters.entrySet()) {
                    int key = entry.getKey();
                    AdAdapter dAdapter = entry.getValue();
                    log(" 开始加载 bks bid adapter " + key);
                    BidderRequest bidder = null;
                    // BKS uses the show-limit and request-interval checks but not the banner skip.
                    if (dAdapter != null && dAdapter.canShowFourLimit() && dAdapter.canReqInterAd()) {
                        bidder = dAdapter.handleBidder();
                    }
                    if (bidder != null) {
                        bksBidders.put(key, bidder);
                    }
                }
                if (bksBidders.size() == 0) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                        isBKSBack = true;
                    }
                }

                // Preset to true for the case with no C2S adapters; each C2S start loop sets it
                // back to false as soon as it visits an entry.
                isC2SBack = true;
                // With no C2S platforms nothing would ever call notifyBidAdapterLoad for C2S, so
                // the count is released here.
                if (mC2SBidPlatIdAdapters.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }

                // Banner slots use the refresh-aware skip; other slots skip the platform of the
                // adapter currently selected for show.
                if (config != null && config.adzType == AdsConstants.ADS_TYPE_BANNER) {
                    startRequestC2SBannerBid();
                } else {
                    startRequestC2SBid();
                }

                // Remote bids start after C2S so every group's count is already accounted for
                // before any callback can arrive.
                if (s2sBidders.size() > 0) {
                    startS2SRemoteBid(s2sBidders, AdsBidType.S2S);
                }

                if (bksBidders.size() > 0) {
                    startBKSRemoteBid(bksBidders, AdsBidType.BKS);
                }

                try {
                    // Waits until all three groups count down or the timeout passes, whichever
                    // comes first; the first argument is the bid timeout in milliseconds plus one
                    // second, e.g. 10 seconds gives 11000.
                    countDownLatch.await(TypeUtil.toLong(mBidRequestOutTime * 1000 + 1000, 11 * 1000), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a timeout; it then decides from whatever reported in time, or
                // leaves the status unchanged if S2S or BKS is still out.
                checkBiddingComplete();
                checkRequestComplete();
                // Late S2S, BKS or C2S callbacks see null and skip the countdown, but they still
                // set their *Back flag and add to mBidLoadAdapters.
                countDownLatch = null;
            }
        });
        // Called on the caller's thread right after the worker is queued, without waiting for
        // results.
        reportBidderRequest();
    }

    /**
     * 开始C2S请求
     */
    private void startRequestC2SBannerBid() {
        AdAdapter adapter;
        // A skipped platform still reports a zero price through notifyBidAdapterLoad, so the C2S
        // count can reach the map size and release the latch.
        for (Map.Entry<Integer, AdAdapter> entry : mC2SBidPlatIdAdapters.entrySet()) {
            isC2SBack = false;
            int key = entry.getKey();
            adapter = entry.getValue();
            // The platform of the banner on screen is skipped while its refresh time has not
            // passed.
            if (isSkipBannerRequest(adapter.getAdPlatId())) {
                // 当前展示的是正在刷新的适配器
                log("跳过正在请求正在展示平台：" + adapter.getAdPlatId());
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else if (!adapter.canShowFourLimit()) {
                // 当前平台不可以 展示
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else if (!adapter.canReqInterAd()) {
                log("达到请求间隔限制，跳过该平台 " + adapter.getAdPlatId());
                // 当前平台不可以 展示
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else {
                // A positive-priced C2S adapter cached from an earlier round is reported again
                // instead of being requested again.
                AdAdapter cacheAdapter = cacheC2SBidPlatIdAdapters.get(adapter.getAdPlatId());
                if (cacheAdapter != null) {
                    cacheAdapter.setC2SRepeatedlyCacheShow();
                    notifyBidAdapterLoad(cacheAdapter);
                } else {
                    log(" 开始加载 c2s bid adapter " + key);
                    adapter.handleBidder();
                }
            }
        }
    }

    /**
     * Returns true only when this platform is the banner on screen, that banner cannot load again,
     * and it was shown less than the refresh time ago. For example, a banRefreshTime of 30 seconds
     * gives 30000 ms, so a banner shown 12000 ms ago is skipped. Without config it never skips.
     */
    private boolean isSkipBannerRequest(int adapterPlatId) {
        if (showBannerAdapter != null && showBannerAdapter.getAdPlatId() == adapterPlatId) {
            // 正在轮询展示的
            if (!showBannerAdapter.canShowLoad()) {
                if (config != null) {
                    // Casts config to BannerAdConfig, so this is only valid for banner slots.
                    int bantckRefreshTime = new Double(((BannerAdConfig) config).banRefreshTime * 1000).intValue();
                    log("是否跳过：" + (System.currentTimeMillis() - showBannerAdapter.getShowBannerTime() < bantckRefreshTime) + " requestPlatId " + adapterPlatId);
                    return System.currentTimeMillis() - showBannerAdapter.getShowBannerTime() < bantckRefreshTime;
                }
            }
        }
        log("可以请求无需跳过：requestPlatId " + adapterPlatId);
        return false;
    }

    /**
     * 开始C2S请求
     */
    private void startRequestC2SBid() {
        // Same flow as the banner variant, except the skipped platform is the one selected for
        // show, read once into showAdapter before the loop.
        AdAdapter adapter;
        AdAdapter showAdapter = mSelectShowAdapter;
        for (Map.Entry<Integer, AdAdapter> entry : mC2SBidPlatIdAdapters.entrySet()) {
            isC2SBack = false;
            int key = entry.getKey();
            adapter = entry.getValue();
            if (showAdapter != null && showAdapter.getAdPlatId() == key) {
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else if (!adapter.canShowFourLimit()) {
                // 当前平台不可以 展示
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else if (!adapter.canReqInterAd()) {
                log("达到请求间隔限制，跳过该平台 " + adapter.getAdPlatId());
                // 当前平台不可以 展示
                adapter.setBidAdPrice(0d);
                notifyBidAdapterLoad(adapter);
            } else {
                AdAdapter cacheAdapter = cacheC2SBidPlatIdAdapters.get(adapter.getAdPlatId());
                if (cacheAdapter != null) {
                    cacheAdapter.setC2SRepeatedlyCacheShow();
                    notifyBidAdapterLoad(cacheAdapter);
                } else {
                    log(" 开始加载 c2s bid adapter " + key);
                    adapter.handleBidder();
                }
            }
        }
    }

    /**
     * 开始s2s远程请求
     */
    private void startS2SRemoteBid(final ConcurrentHashMap<Integer, BidderRequest> bidders, AdsBidType isServerType) {
        // Sends the collected S2S bids in one remote auction and routes each result to the adapter
        // with the same platform id.
        log(" startS2SRemoteBid");
        RemoteBidRequester requester = new RemoteBidRequester(bidders, isServerType, mBidRequestOutTime);
        requester.startRemoteAction(new AuctionCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" S2S 请求完成：" + results);
                // The requested platform ids are copied before results are handled, so every
                // requested platform can be checked for a missing or zero price afterwards.
                List<Integer> list = new ArrayList<>(bidders.keySet());

                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult result = results.get(i);
                        if (result != null) {
                            // A platform id that does not parse becomes 0 and its result is
                            // dropped.
                            int platid = TypeUtil.toInt(result.getPlatformId(), 0);
                            log(" get s2sAdapter platId:" + platid);
                            if (platid != 0) {
                                AdAdapter s2sAdapter = mS2SBidPlatIdAdapters.get(platid);
                                log(" get s2sAdapter:" + s2sAdapter);
                                if (s2sAdapter != null) {
                                    log(" get onBidResult:" + platid);
                                    s2sAdapter.onBidResult(result);
                                }
                            }
                        }
                    }
                }

                // Every requested platform still at price 0 or less after the results, including
                // one with no result at all, records a failed request-interval reply.
                for (Integer platId : list) {
                    AdAdapter s2sAdapter = mS2SBidPlatIdAdapters.get(platId);
                    if (s2sAdapter != null && s2sAdapter.getAdPrice() <= 0) {
                        s2sAdapter.recordAdReqInterReceiveMessage(false);
                    }
                }
                // Marks S2S done and releases its latch count even when results is null.
                isS2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * 开始bks远程请求
     */
    private void startBKSRemoteBid(final ConcurrentHashMap<Integer, BidderRequest> bidders, AdsBidType isServerType) {
        // Same flow as startS2SRemoteBid, but through startBKSRemoteAction and the BKS adapter
        // map.
        log(" startBKSRemoteBid");
        final RemoteBidRequester requester = new RemoteBidRequester(bidders, isServerType, mBidRequestOutTime);
        requester.startBKSRemoteAction(new AuctionCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                log(" BKS 请求完成：" + results);
                List<Integer> list = new ArrayList<>(bidders.keySet());

                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult result = results.get(i);
                        if (result != null) {
                            int platid = TypeUtil.toInt(result.getPlatformId(), 0);
                            log(" get s2sAdapter platId:" + platid);
                            if (platid != 0) {
                                AdAdapter s2sAdapter = mBKSBidPlatIdAdapters.get(platid);
                                if (s2sAdapter != null) {
                                    s2sAdapter.onBidResult(result);
                                }
                            }
                        }
                    }
                }

                for (Integer platId : list) {
                    AdAdapter bksAdapter = mBKSBidPlatIdAdapters.get(platId);
                    if (bksAdapter != null && bksAdapter.getAdPrice() <= 0) {
                        bksAdapter.recordAdReqInterReceiveMessage(false);
                    }
                }

                isBKSBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * 比价 S2S和C2S 并胜出adapter
     */
    private void checkBiddingComplete() {

        // Decides the round from mBidLoadAdapters once S2S and BKS are back; C2S being back is not
        // required, so unreported C2S bids are left out.
        log(" S2S返回状态：" + isS2SBack + " BKS返回状态：" + isBKSBack + " C2S返回状态：" + isC2SBack);
        if (!(isBKSBack && isS2SBack)) {
            return;
        }
        // 比价 C2S/S2S
        if (mBidLoadAdapters.size() == 0) {
            status = AdsBidStatus.BID_FIL;
            log(" setBid status:" + status);
            return;
        }
        // The list is sorted by descending price, so index 0 is the best bid and a price of 0 or
        // less there means nothing bid.
        double fristPrice = mBidLoadAdapters.get(0).getAdPrice();
        log(" fristPrice:" + fristPrice);
        if (fristPrice > 0) {
            // The winner leaves the C2S cache so that clearCache and cache expiry do not finish
            // it.
            mWinAdapter = mBidLoadAdapters.get(0);
            cacheC2SBidPlatIdAdapters.remove(mWinAdapter.getAdPlatId());
            log(" 最高BIDDING：" + mWinAdapter + " 价格:" + mWinAdapter.getAdPrice() + " 平台：" + mWinAdapter.getAdPlatId());
            // The runner-up becomes the winner's loss reference. For example, prices 2.0 on
            // platform 5 and 1.2 on platform 7 give winner 5 with losePlat 7 and losePrice 1.2.
            if (mBidLoadAdapters.size() > 1 && mBidLoadAdapters.get(1) != null) {
                int secondPlatId = mBidLoadAdapters.get(1).getAdPlatId();
                double secondPrice = mBidLoadAdapters.get(1).getAdPrice();
                log(" 获取排名第二 platId：" + secondPlatId + " price:" + secondPrice);
                mWinAdapter.setLosePlat(secondPlatId);
                mWinAdapter.setLosePrice(secondPrice);
            }
            status = AdsBidStatus.RESULT;
            log(" setBid status:" + status);
            if (mWinAdapter != null) {
                mWinAdapter.notifyBidPriceHeigh();
            }
        } else {
            status = AdsBidStatus.BID_FIL;
            log(" setBid status:" + status);
        }
    }


    /**
     * 清理需要过期的缓存
     */
    private void clearCache() {
        log(" clearCache");

        // Resets everything per round: the *Back flags, the three per-type maps and the loaded
        // list.
        isS2SBack = false;
        isBKSBack = false;
        isC2SBack = false;
        mS2SBidPlatIdAdapters.clear();
        mC2SBidPlatIdAdapters.clear();
        mBKSBidPlatIdAdapters.clear();
        // Manual iteration over a synchronized list must hold its lock.
        synchronized (mBidLoadAdapters) {
            Iterator<AdAdapter> its = mBidLoadAdapters.iterator();
            while (its.hasNext()) {
                AdAdapter next = its.next();
                if (next != null) {
                    // Finishes every loaded adapter except the one selected for show, the winner
                    // and any adapter in the C2S cache, which must stay alive for reuse. The list
                    // itself is emptied either way.
                    if (next != mSelectShowAdapter && next != mWinAdapter && next != cacheC2SBidPlatIdAdapters.get(next.getAdPlatId())) {
                        next.finish();
                    }

                }
                its.remove();
            }
        }

        //删除c2s cache 过期逻辑
        long c2sCacheTimeOut = TypeUtil.toLong(com.common.common.OnlineConfigHelper.getOnlineConfigParams(C2S_CACHE_REQUEST_TIME), 2) * 60L;

        // Cache expiry: the online parameter is read as a number, 2 by default, and multiplied by
        // 60. A value of 2 gives 120, which is compared with geBidCacheTime(). Entries also expire
        // once onClickRemoveC2SCacheAdapter has flagged them.
        Iterator<AdAdapter> iterator = cacheC2SBidPlatIdAdapters.values().iterator();
        while (iterator.hasNext()) {
            AdAdapter adapter = iterator.next();
            if (adapter.geBidCacheTime() >= c2sCacheTimeOut || adapter.isFinishC2SCacheFlag()) {
                removeC2SCacheAdapter(adapter);
                iterator.remove();
                continue;
            }
        }
    }

    /**
     * Tells an expired cached C2S adapter it lost and finishes it, unless it is the selected or
     * winning adapter, which are left untouched.
     */
    private void removeC2SCacheAdapter(AdAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // The loss price reported is the adapter's own price plus a random amount, between +0.0001
        // and +0.0101; e.g. 1.5 is reported as 1.5001 to 1.5101.
        if (adapter != mSelectShowAdapter && adapter != mWinAdapter) {
            //通知C2S cache失败
            adapter.receiveBidResult(false, adapter.getAdPrice() + Math.random() / 100 + 0.0001, TypeUtil.intToString(adapter.getAdPlatId()), new HashMap<String, Object>());
            adapter.finish();
        }
    }

    public void close() {

    }

    /**
     * Loads the winner on a pool thread; status becomes LOAD at once. The winner is checked again
     * inside the task because closeBid can null it first.
     */
    public void loadBid() {
        log(" loadBid mWinAdapter:" + mWinAdapter);
        if (mWinAdapter == null) {
            return;
        }
        status = AdsBidStatus.LOAD;
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mWinAdapter == null) {
                    return;
                }
                mWinAdapter.handle(0);
            }
        });
    }

    /**
     * False when there is no winner; otherwise whatever the winner reports as loaded.
     */
    public boolean isBidCached() {
        if (mWinAdapter == null) {
            return false;
        }
        log(" isBidCached");
        return mWinAdapter.isLoaded();
    }

    /**
     * Does nothing without a winner; otherwise sets SHOW and shows the winner.
     */
    public void showBidAd() {
        if (mWinAdapter == null) {
            return;
        }
        log(" showBidAd");
        status = AdsBidStatus.SHOW;
        mWinAdapter.startShowAd();
    }

    /**
     * Shows the given banner adapter and stamps its show time, which isSkipBannerRequest later
     * compares with the refresh time.
     */
    public void showBidBannerAd(AdAdapter adapter) {
        log(" showBidBannerAd");
        status = AdsBidStatus.SHOW;
        adapter.setShowTime(System.currentTimeMillis());
        adapter.startShowAd();

    }

    /**
     * Ends the current ad: finishes and drops the winner and clears the selection.
     */
    public void closeBid() {
        log(" closeBid");
        status = AdsBidStatus.CLOSE;
        if (mWinAdapter != null) {
            mWinAdapter.finish();
            mWinAdapter = null;
        }
        if (mSelectShowAdapter != null) {
            mSelectShowAdapter = null;
        }
        // Only video slots start the next round at once, and not when the SDK manager stops
        // requests without a network.
        if (TextUtils.equals(AdType, "video") && !AdSdkManager.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
        }
    }

    /**
     * Acts only while an adapter is selected for show.
     */
    public void onBidAdStarted() {
        if (mSelectShowAdapter != null) {
            mSelectShowAdapter.resetBidShowNumCount();
        }
    }

    /**
     * Only flags cached adapters; clearCache removes them at the start of the next round.
     */
    public void onClickRemoveC2SCacheAdapter() {
        for (AdAdapter adapter : cacheC2SBidPlatIdAdapters.values()) {
            adapter.setFinishC2SCacheFlag(true);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void onAdStarted(AdAdapter next) {

    }

    //加载Bid 结果
    public void onBidLoad(boolean isLoadSuccess) {
        // Sets LOAD_SUC or LOAD_FAIL; LOAD_FAIL allows setRequestBid to start a new round.
        log(" onBidLoad " + isLoadSuccess);
        if (isLoadSuccess) {
            status = AdsBidStatus.LOAD_SUC;
        } else {
            status = AdsBidStatus.LOAD_FAIL;
        }
    }

    /**
     * Every log line carries the tag and the ad type.
     */
    private void log(String log) {
        BidLogger.LogDByBiddingDebug(TAG + "-" + AdType + "-" + log);
    }

    /**
     * 设置当前选中展示的适配器
     */
    public void setSelectAdapter(AdAdapter adapter) {
        // Selecting an adapter takes it out of the C2S cache, so cache expiry cannot finish it
        // while it is in use.
        log("setSelectAdapter dauAdapter : " + adapter);
        mSelectShowAdapter = adapter;
        //从CacheBidding中移除正在展示的平台
        if (adapter != null) {
            cacheC2SBidPlatIdAdapters.remove(adapter.getAdPlatId());
        }

    }

    /**
     * Read from the worker thread by isSkipBannerRequest.
     */
    public void setSelectBannerShowAdapter(AdAdapter adapter) {
        this.showBannerAdapter = adapter;
    }

    /**
     * 设置胜者的adapter
     */
    public void setmWinAdapter(AdAdapter adapter) {
        // adapter must be non-null, as its platform id is read to remove it from the C2S cache.
        mWinAdapter = adapter;
        //从CacheBidding中移除胜利者
        cacheC2SBidPlatIdAdapters.remove(adapter.getAdPlatId());
    }

    /**
     * 获得胜者的adapter
     */
    public AdAdapter getBidWinAdapter() {
        // May be null before a round succeeds or after closeBid.
        log(" 出价最高adapter:" + mWinAdapter);
        return mWinAdapter;
    }

    public boolean isBidLoadSuccess() {
        return status == AdsBidStatus.LOAD_SUC;
    }

    /**
     * True before any round, and when bid config is missing.
     */
    public boolean isNoBid() {
        boolean isNoBid = status == AdsBidStatus.NOBID || status == AdsBidStatus.DEFAULT;
        log(" isNoBid:" + isNoBid);
        return isNoBid;
    }

    public boolean isBidFail() {
        log(" isBidFail:" + status);
        // True after a round with no positive bid, or after setBidFalse.
        return status == AdsBidStatus.BID_FIL;
    }

    public boolean isSuccessBidAd() {
        log(" isSuccessBidAd:" + status);
        // True once checkBiddingComplete has chosen a winner.
        return status == AdsBidStatus.RESULT ? true : false;
    }

    /**
     * Also true when setBidConfig ran without config.
     */
    public boolean isNoBidConfig() {
        return config == null || bidConfigs == null || bidConfigs.size() == 0;
    }

    public void setBidFalse() {
        status = AdsBidStatus.BID_FIL;
    }

    /**
     * False while bids are still out and once a winner has been chosen.
     */
    public boolean canNotifyBidResult() {
        return !isSuccessBidAd() && status != AdsBidStatus.REQUEST;
    }

    /**
     * 比价C2S 返回Adapter
     */
    public AdAdapter GetCompareC2SPricePlat(AdAdapter adapterOne, AdAdapter adapterTwo) {
        // Returns whichever of two adapters should be used. adapterTwo is returned when adapterOne
        // is missing or not bidding, or when adapterOne's price is not above adapterTwo's.
        // Otherwise adapterOne wins: it is taken out of the loaded list and both C2S maps, loaded
        // with handle(0), and sent a win result.
        if (adapterOne == null || !adapterOne.isBidding()) {
            return adapterTwo;
        } else if (adapterTwo == null || adapterTwo.isBidding()) {
            mBidLoadAdapters.remove(adapterOne);
            mC2SBidPlatIdAdapters.remove(adapterOne.getAdPlatId());
            cacheC2SBidPlatIdAdapters.remove(adapterOne.getAdPlatId());

            adapterOne.setLosePrice(0d);
            adapterOne.setLosePlat(-1);
            adapterOne.handle(0);
            adapterOne.receiveBidResult(true, adapterOne.getAdPrice(), "wtf", new HashMap<String, Object>());
            log("GetCompareC2SPricePlat bid win platId：" + adapterOne.getAdPlatId() + " price：" + adapterOne.getAdPrice());
            return adapterOne;
        } else if (adapterOne.getAdPrice() <= adapterTwo.getAdPrice()) {
            log("GetCompareC2SPricePlat 未找到合适比价C2S一体Plat 直接返回 wf platId：" + adapterTwo.getAdPlatId() + " price：" + adapterTwo.getAdPrice());
            return adapterTwo;
        } else {
            mBidLoadAdapters.remove(adapterOne);
            mC2SBidPlatIdAdapters.remove(adapterOne.getAdPlatId());
            cacheC2SBidPlatIdAdapters.remove(adapterOne.getAdPlatId());

            // adapterTwo's price replaces the loss reference only if it is at least the current
            // one. For example, adapterOne at 3.0 with losePrice 1.5 against adapterTwo at 2.0
            // gets losePrice 2.0 and adapterTwo's platform.
            if (adapterTwo.getAdPrice() >= adapterOne.getLosePrice()) {
                adapterOne.setLosePrice(adapterTwo.getAdPrice());
                adapterOne.setLosePlat(adapterTwo.getAdPlatId());
            }
            adapterOne.handle(0);

            adapterOne.receiveBidResult(true, adapterOne.getAdPrice(), "wtf", new HashMap<String, Object>());
            log("GetCompareC2SPricePlat bid win platId：" + adapterOne.getAdPlatId() + " price：" + adapterOne.getAdPrice());
            return adapterOne;
        }
    }

    /**
     * 可以加载并且请求成功的C2S bidding
     */
    public AdAdapter GetLoadC2SBidAdapter() {
        // Only during REQUEST. Looks at the first adapter in price order that reports
        // isRequestAndLoad, and returns it only if its price is positive; otherwise returns null
        // without checking later entries.
        if (isRequestBidStatus()) {
            for (int i = 0; i < mBidLoadAdapters.size(); i++) {
                AdAdapter adapter = mBidLoadAdapters.get(i);
                if (adapter != null && adapter.isRequestAndLoad()) {
                    if (adapter.getAdPrice() > 0) {
                        return adapter;
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private boolean isRequestBidStatus() {
        return status == AdsBidStatus.REQUEST;
    }

    /**
     * 通知Bidding 结果
     */
    public void notifyBidResult(boolean isWon, double bidNowPrice) {
        // Sends the round's result to every adapter with a positive price. Index 0, the best bid,
        // gets isWon; lower adapters get a loss unless they are held in the C2S cache.
        if (mBidLoadAdapters.size() == 0) {
            return;
        }
        log(" notifyBidResult isWon:" + isWon + " price:" + bidNowPrice);
        for (int i = 0; i < mBidLoadAdapters.size(); i++) {
            AdAdapter adapter = mBidLoadAdapters.get(i);
            if (adapter.getAdPrice() <= 0) {
                continue;
            }
            if (i == 0) {//首个成功，由各自的控制
                adapter.receiveBidResult(isWon, bidNowPrice, "wtf", new HashMap<String, Object>());
            } else {
                // The third argument passed here is the adapter's own platform id.
                if (cacheC2SBidPlatIdAdapters.get(adapter.getAdPlatId()) == null) {
                    //将C2S 不是缓存在列表中,通知失败
                    adapter.receiveBidResult(false, bidNowPrice, TypeUtil.intToString(mBidLoadAdapters.get(i).getAdPlatId()), new HashMap<String, Object>());
                }
            }
        }
    }

    /**
     * Bidding 请求的回调结果
     */
    public void notifyBidAdapterLoad(AdAdapter Adapter) {
        // Any report clears the selection, so the next startRequestC2SBid does not skip the
        // platform that was selected for show.
        mSelectShowAdapter = null;

        log(" notifyBidAdapterLoad:" + Adapter);
        // An adapter is added only once, and the list is re-sorted after each addition so index 0
        // stays the highest bid.
        if (!mBidLoadAdapters.contains(Adapter)) {
            mBidLoadAdapters.add(Adapter);
            //排序 取得出价最高
            sortList(mBidLoadAdapters);
        }
        //取出C2S 请求状态
        if (Adapter.getBiddingType() == AdsBidType.C2S) {
            // Only positive C2S prices are cached for reuse in later rounds.
            if (Adapter.getAdPrice() > 0) {
                cacheC2SBidPlatIdAdapters.put(Adapter.getAdPlatId(), Adapter);
            }

            // C2S is complete when the number of C2S adapters in the loaded list equals the number
            // of C2S platforms this round. Skipped ones count because they also report, with price
            // 0.
            int countC2S = 0;
            for (int i = 0; i < mBidLoadAdapters.size(); i++) {
                AdAdapter adapter = mBidLoadAdapters.get(i);
                if (adapter.getBiddingType() == AdsBidType.C2S) {
                    countC2S++;
                }
            }

            // A cached adapter is reported as itself; this count therefore relies on one report
            // per platform in the map.
            if (countC2S == mC2SBidPlatIdAdapters.size()) {
                isC2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                log(" bidding 全部请求完成");
            }
        }
    }

    /**
     * 瀑布流未填充时，尝试展示成功的C2S bidding，并通知其他bidding 竞价失败
     */
    public void tryShowC2S() {
        log(" tryShowC2S");
        // Acts only after a round produced a winner; used when the other sources failed to fill.
        if (status != AdsBidStatus.RESULT) {
            return;
        }
        log(" 瀑布流没填充上，尝试展示C2S bidding");
        boolean isBidShow = false;
        // The list is sorted, so the first positive C2S entry is the highest-priced C2S bid; it
        // becomes winner and selection, is told it won and is taken out of the list.
        for (int i = 0; i < mBidLoadAdapters.size(); i++) {
            AdAdapter adapter = mBidLoadAdapters.get(i);
            if (adapter.getAdPrice() <= 0) {
                continue;
            }
            if (adapter.getBiddingType() == AdsBidType.C2S) {
                log("存在成功C2S bidding ：" + adapter);
                mWinAdapter = adapter;
                setSelectAdapter(adapter);
                adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<String, Object>());
                mBidLoadAdapters.remove(i);
                // The winner's loss reference is set to its own platform and price, and these
                // values are passed to the other adapters below.
                mWinAdapter.setLosePlat(adapter.getAdPlatId());
                mWinAdapter.setLosePrice(adapter.getAdPrice());
                showBidAd();
                isBidShow = true;
                break;
            }
        }
        if (!isBidShow) {
            return;
        }
        // Every remaining positive-priced adapter not in the C2S cache is told it lost at the
        // winner's price.
        for (int i = 0; i < mBidLoadAdapters.size(); i++) {
            AdAdapter adapter = mBidLoadAdapters.get(i);
            if (adapter.getAdPrice() <= 0) {
                continue;
            }
            //遍历出来的是没有放在C2S缓存的，需要通知竞价失败
            if (cacheC2SBidPlatIdAdapters.get(adapter.getAdPlatId()) == null) {
                log("存在成功C2S bidding ,通知其他bidding 竞价失败");
                adapter.receiveBidResult(false, mWinAdapter.getAdPrice(), TypeUtil.intToString(mWinAdapter.getLosePlat()), new HashMap<String, Object>());
            }
        }
    }


    /**
     * 构建DAU适配器
     */
    public AdAdapter newDAUAdsdapter(Class<?> mClazz, BidRequestConfig config) {
        // Returns null in this class, so addBidAdapter registers no adapter through it.
        return null;
    }

    /**
     * 排列出大对象先输出
     */
    private void sortList(List<AdAdapter> dauAdapters) {
        // Sorts in place by descending price, e.g. 0.8, 2.0, 1.2 becomes 2.0, 1.2, 0.8; any
        // exception thrown while sorting is caught and ignored.
        if (dauAdapters.size() < 1) {
            return;
        }
        try {
            Collections.sort(dauAdapters, new Comparator<AdAdapter>() {
                @Override
                public int compare(AdAdapter obj1, AdAdapter obj2) {
                    // Returns -1 when obj1 is higher, 0 when equal and 1 otherwise, which puts
                    // higher prices first.
                    return obj1.getAdPrice().doubleValue() - obj2.getAdPrice().doubleValue() > 0 ? -1
                            : (obj1.getAdPrice().doubleValue() == obj2.getAdPrice().doubleValue() ? 0 : 1);
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Called by the worker after checkBiddingComplete on every round; it does nothing in this
     * class.
     */
    public void checkRequestComplete() {

    }
}
