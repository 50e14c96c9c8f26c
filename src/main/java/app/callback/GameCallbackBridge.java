/*
 * Turns native-side events into uniform callback messages for a game layer. Most on... methods
 * write a log line through logCallback, pack their arguments into a new HashMap under fixed string
 * keys, and hand that map with a numeric string event code to dispatchCallback; product lists go
 * to dispatchListCallback instead. Both dispatch methods are abstract, so delivery is left to the
 * concrete subclass that getInstance picks once, from the app type UserApp reports, and caches in
 * a static field. Primitive arguments are stored boxed, so receivers read Integer, Long, Double or
 * Boolean objects. The static appType string is refreshed on each getInstance call and prefixes
 * every log line.
 */
package app.callback;

import com.common.common.AppType;
import com.common.common.UserApp;

import app.channel.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the callback bridges. Subclasses supply dispatchCallback, dispatchListCallback
 * and the other abstract members. The event methods here stay concrete, so every subclass shares
 * one mapping from arguments to map keys and event codes.
 */
public abstract class GameCallbackBridge {
    // 回调帮助类 单例
    public static volatile GameCallbackBridge instance = null;
    /**
     * Tag handed to LogUtil.log for every message written by logCallback.
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * Holds the app type read by the latest getInstance call. It starts as "Undefined" and is
     * written into each log line ahead of the message.
     */
    private static String appType = "Undefined";

    /**
     * Creates the shared bridge lazily with double-checked locking. The unsynchronized null check
     * keeps later calls lock-free, and the second check inside the lock stops two threads that
     * both saw null from building two bridges. The subclass is chosen only on first creation, so a
     * later change of app type changes the log prefix but not the cached bridge.
     */
    public static GameCallbackBridge getInstance() {
        // Runs on every call, before the null check, so appType keeps following UserApp even after
        // the instance exists.
        appType = UserApp.getAppType();
        if (instance == null) {
            synchronized (GameCallbackBridge.class) {
                if (instance == null) {
                    // Calling equals on the constant means a null appType does not throw; it
                    // simply fails the match. A C_GAME_APP type yields a LogUtils bridge, and
                    // every other value, null included, yields a GeneralCallbackBridge.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new LogUtils();
                    } else {
                        instance = new GeneralCallbackBridge();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 子游戏登入通行证
     *
     * @param type       登录类型
     * @param serverCode 服务器验证消息
     */
    public void onServerLoginResult(int type, String serverCode) {
        // Event 1. The int type is boxed to an Integer under "type", and serverCode goes under
        // "serverCode". The number in the log text matches the event code passed to
        // dispatchCallback, and the same holds for most methods below.
        logCallback("serverLoginResultCallBack(1)---type:" + type + " serverCode:" + serverCode);
        // A fresh map is built on each call, so a receiver that keeps a map does not see a later
        // event overwrite it.
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("type", type);
        map.put("serverCode", serverCode);
        dispatchCallback("1", map);
    }

    /**
     * 子游戏登入通行证(无 UI)
     *
     * @param state      状态码
     * @param serverCode 服务器验证消息
     */
    public void onServerNoUiLogin(String state, String serverCode) {
        // Event 2 carries state as a String, while event 1 sends an int type, so a receiver has to
        // read the two events with different value types.
        logCallback("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("state", state);
        map.put("serverCode", serverCode);
        dispatchCallback("2", map);
    }

    /**
     * 登入子游戏结果
     *
     * @param code     状态值
     * @param userInfo 返回的 json 字串
     */
    public void onGameLogin(int code, String userInfo) {
        // Event 11. The code and the raw userInfo text are forwarded unparsed, and the whole
        // userInfo string is also written to the log.
        logCallback("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchCallback("11", map);
    }

    /**
     * 上传游戏用户信息到服务器, 完成后调用此回调
     *
     * @param code 状态码
     * @param key  上传信息的 key
     */
    public void onLoginUploadUserData(int code, String key) {
        // Event 13 reports an upload result and echoes its key, so the receiver can match the
        // result to the request that used that key.
        logCallback("loginUploadUserDataCallback(13), code:" + code + ",key:" + key);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("key", key);
        dispatchCallback("13", map);
    }

    /**
     * 获取服务器游戏用户信息
     *
     * @param code 状态码
     * @param key  获取信息的 key
     * @param info 返回的信息
     */
    public void onLoginGetUserData(int code, String key, String info) {
        // Event 14 has the shape of event 13 plus the fetched info string. All three values also
        // appear in the log line.
        logCallback("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + info);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("key", key);
        map.put("info", info);
        dispatchCallback("14", map);
    }

    /**
     * 获取注销账号状态回调
     *
     * @param code   状态码
     * @param status 注销状态
     * @param result 返回的信息
     */
    public void onGetCancelAccountStatus(int code, int status, String result) {
        // Event 15 and event 16 below build identical maps of code, status and result. Only the
        // event code tells the receiver which of the two calls finished.
        logCallback("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        dispatchCallback("15", map);
    }

    /**
     * 注销账号回调
     *
     * @param code   状态码
     * @param status 注销状态
     * @param result 返回的信息
     */
    public void onCancelAccount(int code, int status, String result) {
        // Event 16, with the same three keys as event 15.
        logCallback("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        dispatchCallback("16", map);
    }

    /**
     * 获取登入用户信息回调
     *
     * @param userInfo 用户信息
     */
    public void onLoginGetUserInfo(String userInfo) {
        // Event 17 sends only userInfo, with no status code, unlike event 11, which pairs userInfo
        // with a code.
        logCallback("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("userInfo", userInfo);
        dispatchCallback("17", map);
    }

    /**
     * 登入到发卡平台
     *
     * @param code     状态码
     * @param userInfo 用户信息
     */
    public void onLoginAppServer(int code, String userInfo) {
        // Event 12 uses the same keys as event 11, code and userInfo, under its own event code.
        logCallback("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchCallback("12", map);
    }

    /**
     * 通过用户 id 获取游戏用户信息
     * @param code   状态码
     * @param userId 用户 id
     * @param key    获取信息的 key
     * @param info   返回的信息
     */
    public void onLoginGetUserDataWithId(int code, String userId, String key, String info) {
        // Event 52 extends the event 14 shape with a userId entry. Its log text reuses the event
        // 14 callback name but shows 52 in parentheses, so search logs by the number.
        logCallback("loginGetUserDataCallback(52), code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);
        final HashMap<String, Object> map = new HashMap<String, Object>(8);
        map.put("code", code);
        map.put("userId", userId);
        map.put("key", key);
        map.put("info", info);
        dispatchCallback("52", map);
    }

    /**
     * 开始恢复购买 之前的商品
     * @param productDatas 商品列表
     */
    public void onStartRestoreStatic(List<Map<String, String>> productDatas) {
        // Event 26 goes through dispatchListCallback. The product list reference is passed on
        // unchanged, with no map wrapper and no status code, and its contents are not logged.
        logCallback("startRestoreStaticCallback(26)");
        dispatchListCallback("26", productDatas);
    }

    /**
     * 查询失败的订单
     * @param productDatas 商品列表
     */
    public void onGetFailedOrders(List<Map<String, String>> productDatas) {
        // Event 27, list form like event 26. Only the callback name reaches the log.
        logCallback("getFailedOrdersByPlatCallback(27)");
        dispatchListCallback("27", productDatas);
    }

    /**
     * 查询 一次性商品
     * @param productDatas 商品列表
     */
    public void onQryFixStatic(List<Map<String, String>> productDatas) {
        // Event 28, list form. As with events 26 and 27, the receiver gets the caller's list
        // reference as passed in.
        logCallback("getFixOrdersByPlatCallback(28)");
        dispatchListCallback("28", productDatas);
    }

    /**
     * 查询 订阅商品结果
     * @param pProductID  商品 id
     * @param iStatue     订阅状态
     * @param expiresDate 过期时间
     */
    public void onGetSubscriptionResult(String pProductID, int iStatue, String expiresDate) {
        // Event 29 uses the parameter names as map keys, so the receiver must read "pProductID"
        // and "iStatue". The iStatue value arrives as an Integer and expiresDate as a String.
        logCallback("getSubscriptionResultCallBack(29), pProductID:" + pProductID + ",iStatue:" + iStatue + ",expiresDate:" + expiresDate);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("pProductID", pProductID);
        map.put("iStatue", iStatue);
        map.put("expiresDate", expiresDate);
        dispatchCallback("29", map);
    }

    /**
     * 查询 赠送商品
     * @param productDatas 商品列表
     */
    public void onQryGivenGift(List<Map<String, String>> productDatas) {
        // Event 31, list form like events 26 to 28.
        logCallback("getQryGivenGiftCallback(31)");
        dispatchListCallback("31", productDatas);
    }

    /**
     * 查询 退款商品
     * @param productDatas 商品列表
     */
    public void onRefundProducts(List<Map<String, String>> productDatas) {
        // Event 30, list form. It is defined after event 31, but the order of methods in the class
        // has no effect on dispatch.
        logCallback("getRefundProductCallback(30)");
        dispatchListCallback("30", productDatas);
    }

    /**
     * 支付结果返回游戏服务器
     * @param ordrID      订单id
     * @param orderStatus 订单状态
     * @param resMsg      扩展字段
     * @param platOrderID 平台订单号
     * @param finishDate  完成时间
     * @param receipt     收据
     */
    public void onTrackPlatPayResult(String ordrID, String orderStatus, String resMsg, String platOrderID, long finishDate, String receipt) {
        // Event 33 writes every field, the receipt included, to the log before dispatching.
        logCallback("trackPlatPayResultToServer(33)---ordrID:" + ordrID + ",orderStatus:" + orderStatus
                + ",resMsg:" + resMsg + ",platOrderID:" + platOrderID + ",finishDate:" + finishDate + ",receipt:" + receipt);

        // Capacity 8 leaves room for the six entries: with the default load factor of 0.75 the map
        // only grows past 6 entries.
        final HashMap<String, Object> map = new HashMap<String, Object>(8);
        map.put("ordrID", ordrID);
        // The map key is "ordrStatus" while the parameter is orderStatus, so receivers must look
        // up that exact key.
        map.put("ordrStatus", orderStatus);
        map.put("resMsg", resMsg);
        map.put("platOrderID", platOrderID);
        // finishDate is a long and is stored as a Long, so a receiver that casts it to Integer
        // gets a ClassCastException.
        map.put("finishDate", finishDate);
        map.put("receipt", receipt);
        dispatchCallback("33", map);
    }


    /**
     * 创建并上传排行榜信息回调接口
     * @param code     状态值
     * @param result 返回的 json 字符串
     */
    public void onRanklistAddRankData(int code, String result) {
        // Event 35. The ranklist results use codes 34, 35, 36 and 37, one per call, and all four
        // send the same code and result pair.
        logCallback("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("result", result);
        dispatchCallback("35", map);
    }

    /**
     * 查询排行榜信息回调接口
     *
     * @param code     状态值
     * @param result 返回的 json 字符串
     */
    public void onRanklistQueryRank(int code, String result) {
        // Event 34, with the same code and result keys as event 35.
        logCallback("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("result", result);
        dispatchCallback("34", map);
    }

    /**
     * 查询玩家排名及周边信息接口
     *
     * @param code     状态值
     * @param result 返回的 json 字符串
     */
    public void onRanklistUserRankList(int code, String result) {
        // Event 36, with the same keys as events 34 and 35.
        logCallback("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("result", result);
        dispatchCallback("36", map);
    }

    /**
     * 查询排行榜排名前几位信息接口
     *
     * @param code     状态值
     * @param result 返回的 json 字符串
     */
    public void onRanklistRankList(int code, String result) {
        // Event 37. Only the event code separates the four ranklist results, since their maps are
        // alike.
        logCallback("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("result", result);
        dispatchCallback("37", map);
    }

    /**
     * 游服获取用户信息回调
     *
     * @param code     状态值
     * @param userInfo json 字符串
     */
    public void onGameServiceUserInfo(int code, String userInfo) {
        // Event 38 sends code and userInfo, the same keys as events 11 and 12, under a code of its
        // own.
        logCallback("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchCallback("38", map);
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param type   类型
     * @param result 结果
     */
    public void onGalleryPhotoResult(int type, int result) {
        // Event 39 sends type and result, both boxed to Integer.
        logCallback("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("type", type);
        map.put("result", result);
        dispatchCallback("39", map);
    }

    /**
     * 回传复制图片到系统相册结果
     *
     * @param status 状态
     */
    public void onCopyToDcimResult(int status) {
        // Event 40 carries a single status int.
        logCallback("copy2SystemDCIMCallback(40)---status:" + status);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("status", status);
        dispatchCallback("40", map);
    }

    /**
     * 回传获取二维码的返回结果
     *
     * @param path 文件路径
     */
    public void onQrCodePath(String path) {
        // Event 42 sends the path string unchanged under "path". Event 43 uses the same key.
        logCallback("获取二维码的回调(42), path:" + path);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("path", path);
        dispatchCallback("42", map);
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param path 文件路径
     */
    public void onGalleryPath(String path) {
        // Event 43 has the same single "path" key as event 42, so only the event code tells them
        // apart.
        logCallback("图片相册和拍照获取成功的回调(43), path:" + path);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("path", path);
        dispatchCallback("43", map);
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param permission 是否有权限
     */
    public void onGalleryPermissionResult(boolean permission) {
        // Event 44 stores the boolean boxed to Boolean under "permission".
        logCallback("图片相册和拍照获取成功的回调(44), permission:" + permission);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("permission", permission);
        dispatchCallback("44", map);
    }

    /**
     * 同步进度到云回调接口
     *
     * @param code 状态码
     * @param msg  结果说明
     * @param key  游戏传进来的 key 值
     */
    public void onUploadCloudArchive(int code, String msg, String key) {
        // Event 49 logs only the callback name. The code, msg and key reach the receiver only
        // through the map.
        logCallback("uploadCloudArchiveCallback(49)");
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        dispatchCallback("49", map);
    }

    /**
     * 获取云进度回调接口
     *
     * @param code  状态码
     * @param msg   返回的结果信息
     * @param key   游戏传进来的 key 值
     * @param value 云存档的数据
     */
    public void onPullCloudArchive(int code, String msg, String key, String value) {
        logCallback("pullCloudArchiveCallback(50)");
        // Four entries go into a map created with capacity 4. HashMap treats that number only as a
        // starting size and grows as needed, so all four entries are kept.
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        map.put("value", value);
        dispatchCallback("50", map);
    }

    /**
     * 删除云进度
     *
     * @param code 状态码
     * @param msg  返回的结果信息
     * @param keys key 值
     */
    public void onDeleteCloudArchive(int code, String msg, String keys) {
        // Event 51, like events 49 and 50, logs no values.
        logCallback("deleteCloudArchiveCallback(51)");
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        // The key is "keys" (plural) and holds the single string passed in.
        map.put("keys", keys);
        dispatchCallback("51", map);
    }

    /**
     * 兑换码验证回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onExchangeCodeVerify(String code, String msg) {
        // Event 53. Here code is a String, not an int, so for events 53 to 58 the receiver finds a
        // String under "code".
        logCallback("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("53", map);
    }

    /**
     * 兑换码验证最终确定回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onExchangeCodeConfirm(String code, String msg) {
        // Event 54 sends the same String code and msg pair as event 53.
        logCallback("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("54", map);
    }

    /**
     * 获取兑换码所有信息的
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onRedeemGetAllInfo(String code, String msg) {
        // Events 55 to 58 below all send the same String code and msg pair, logged in full. Only
        // the event code differs between them.
        logCallback("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("55", map);
    }

    /**
     * 兑换码申请的最终结果
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onRedeemGetCode(String code, String msg) {
        // Event 56, same shape as event 55.
        logCallback("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("56", map);
    }

    /**
     * 兑换码验证结果
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onRedeemVerifyCode(String code, String msg) {
        // Event 57, same shape as event 55.
        logCallback("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("57", map);
    }

    /**
     * 兑换码使用结果
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onRedeemOffCode(String code, String msg) {
        // Event 58, same shape as event 55.
        logCallback("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("58", map);
    }

    /**
     * 根据 IP 获取位置的回调
     *
     * @param code 状态码
     * @param msg  返回的信息
     */
    public void onLocationByIp(String code, String msg) {
        // Event 62 also sends code as a String, in line with the redeem events above.
        logCallback("locationByIpCallback(62)---code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("62", map);
    }

    /**
     * 定位结果回调
     *
     * @param status      状态码
     * @param country     国家
     * @param state       州/省
     * @param city        城市
     * @param subLocality 区域
     * @param lat         纬度
     * @param lng         经度
     */
    public void onLocationResult(int status, String country, String state, String city, String subLocality, double lat, double lng) {
        // Event 63 labels the status as "code" in the log, matching the map key used below.
        logCallback("locationCallback(63), code:" + status + ",country:" + country + ",state:" + state +
                ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        // Capacity 16 leaves room for the seven entries without the map growing: the default
        // threshold is 12 entries.
        final HashMap<String, Object> map = new HashMap<String, Object>(16);
        // The status parameter is stored under "code", not "status".
        map.put("code", status);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", subLocality);
        // lat and lng are stored as Double values.
        map.put("lat", lat);
        map.put("lng", lng);
        dispatchCallback("63", map);
    }

    /**
     * 插屏广告展示回调
     *
     * @param result 插屏广告的展示结果
     */
    public void onInterstitialShown(int result) {
        // Event 64 logs the result but not the timestamp added below.
        logCallback("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("result", result);
        // actionTime is stamped here with the wall-clock milliseconds at dispatch, not passed in
        // by the caller. It marks when this method ran.
        map.put("actionTime", System.currentTimeMillis());
        dispatchCallback("64", map);
    }

    /**
     * 插屏广告关闭回调
     */
    public void onInterstitialClosed() {
        logCallback("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 65 sends an empty map rather than null, unlike events 87, 88, 93 and 102, so the
        // receiver gets a non-null result here.
        dispatchCallback("65", map);
    }

    /**
     * 设置激励视频按钮状态
     *
     * @param status 按钮状态
     */
    public void onRewardVideoButtonStatus(int status) {
        // Event 66 carries a single status int.
        logCallback("设置激励视频按钮状态(66), status:" + status);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("status", status);
        dispatchCallback("66", map);
    }

    /**
     * 视频播放回调, 结果固定为 0
     *
     * @param videoFlag  对应开关
     * @param actionTime 触发时间
     */
    public void onRewardVideoActionTime(int videoFlag, long actionTime) {
        // Delegates to the three-argument form with result fixed at 0, so calls here arrive as
        // event 67 with result 0 and the given actionTime. The logging happens in the delegate.
        onRewardVideoPlayResultCallback(videoFlag, 0, actionTime);
    }

    /**
     * 视频播放回调(带触发时间)
     *
     * @param videoFlag  对应开关
     * @param result     播放结果
     * @param actionTime 触发时间
     */
    public void onRewardVideoPlayResultCallback(int videoFlag, int result, long actionTime) {
        // The log line leaves out actionTime, although the map includes it.
        logCallback("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        map.put("actionTime", actionTime);
        dispatchCallback("67", map);
    }

    /**
     * 视频播放回调
     *
     * @param videoFlag 对应开关
     * @param result    播放结果
     */
    public void onVideoPlayResult(int videoFlag, int result) {
        // Shares event code 67 with onRewardVideoPlayResultCallback but sends no actionTime, so a
        // receiver of code 67 must handle a map with or without that key.
        logCallback("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        dispatchCallback("67", map);
    }

    /**
     * 广告价值回调 - 每次展示的回调价值
     *
     * @param adzCode   广告位id
     * @param revenue   广告价值
     * @param gameParam 游戏参数(只写入日志)
     */
    public void onAdValue(String adzCode, double revenue, HashMap<String, Object> gameParam) {
        // gameParam is only logged. The dispatched map holds just adzCode and revenue.
        logCallback("adValueCallBack(68), adzCode:" + adzCode + " revenue:" + revenue + " gameParam:" + gameParam);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("adzCode", adzCode);
        // revenue is boxed to Double, so the receiver reads a Double even for whole amounts such
        // as 2.0.
        map.put("revenue", revenue);
        dispatchCallback("68", map);
    }

    /**
     * 广告ECPM回调 - 每次展示的回调ecpm
     *
     * @param adzType         广告位
     * @param ecpm         广告ecpm
     */
    public void onAdEcpm(int adzType, double ecpm) {
        // Event 69 sends adzType as an Integer and ecpm as a Double.
        logCallback("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("adzType", adzType);
        map.put("ecpm", ecpm);
        dispatchCallback("69", map);
    }

    /**
     * 回传大插屏广告展示结果
     *
     * @param result 展示结果
     */
    public void onGameOverBigAds(int result) {
        // Event 70 carries a single result int.
        logCallback("requestGameOverBigAdsCallback(70)," + "result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("70", map);
    }

    /**
     * 广告单击回调
     *
     * @param adzType 广告位
     */
    public void onAdsClick2(int adzType) {
        // The log text names onAdsClick, while the event code sent is 71.
        logCallback("onAdsClick(71)---adzType: " + adzType);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("adzType", adzType);
        dispatchCallback("71", map);
    }

    /**
     * 游戏广告配置
     *
     * @param gameAdsConfig 广告配置
     */
    public void onGameAdsConfig(HashMap<String, Object> gameAdsConfig) {
        logCallback(" setGameAdsConfig(72) gameAdsConfig " + gameAdsConfig);
        // Event 72 dispatches the caller's own map object without copying it or adding keys, so
        // the receiver and the caller share that map. A null argument is passed on as null.
        dispatchCallback("72", gameAdsConfig);
    }

    /**
     * Google 资源下载进度回调
     *
     * @param moduleName   模块名
     * @param totalSize    总大小
     * @param downloadSize 已下载大小
     */
    public void onDownloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize) {
        // Event 76 logs only the callback name, and both sizes are sent as Long values. For 25 of
        // 100 bytes done, the map holds totalSize 100 and downloadSize 25, and the receiver works
        // out any percentage itself.
        logCallback("downloadGoogleAssetScheduleCallBack(76)");
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("moduleName", moduleName);
        map.put("totalSize", totalSize);
        map.put("downloadSize", downloadSize);
        dispatchCallback("76", map);
    }

    /**
     * Google 资源下载成功回调
     *
     * @param moduleName 模块名
     * @param assetPath  资源路径
     */
    public void onDownloadGoogleAssetSuccess(String moduleName, String assetPath) {
        // Event 77 sends the module name and the asset path, neither of them logged.
        logCallback("downloadGoogleAssetSuccessCallBack(77)");
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("moduleName", moduleName);
        map.put("assetPath", assetPath);
        dispatchCallback("77", map);
    }

    /**
     * Google 资源下载失败回调
     *
     * @param moduleName 模块名
     * @param errorCode  错误码
     */
    public void onDownloadGoogleAssetFail(String moduleName, int errorCode) {
        logCallback("downloadGoogleAssetFailCallBack(78)");
        // Created with the default capacity, unlike the sized maps elsewhere. The two entries fit
        // either way.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("moduleName", moduleName);
        map.put("errorCode", errorCode);
        dispatchCallback("78", map);
    }

    /**
     * 是否需要认证回调
     *
     * @param result 结果
     */
    @Deprecated
    public void onNeedCertification(int result) {
        // Event 20. The method is marked deprecated but still logs and dispatches like the others.
        logCallback("needCertificationCallback(20)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("20", map);
    }

    /**
     * 认证结果回调
     *
     * @param result 结果
     */
    public void onCertificationResult(int result) {
        // Event 21 carries a single result int, the same key as event 20.
        logCallback("certificationCallback(21)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("21", map);
    }

    /**
     * 检查是否已认证回调
     */
    public void onCheckCertificationed(int result) {
        // Event 22 uses the same one-key map as events 20 and 21.
        logCallback("checkCertificationedCallback(22)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("22", map);
    }

    /**
     * 第三方敏感用户信息回调
     *
     * @param result 检查结果
     */
    public void onCheckThirdSensitiveInfo(String result) {
        // Event 60 sends result as a String, not an int as in events 20 to 22.
        logCallback("checkThirdSensitiveInfoCallback(60)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("60", map);
    }

    /**
     * 请求位置是否在 EEA 或未知地区
     *
     * @param result 结果
     */
    public void onIsRequestLocationInEeaOrUnknown(boolean result) {
        // Event 91 stores the boolean boxed to Boolean under "result".
        logCallback("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("91", map);
    }

    /**
     * 在线获取国家码回调
     */
    public void onOnlineIsoCountryCode(String result) {
        // Event 61 sends the result string under "result".
        logCallback("OnlineIsoCountryCodeCallback(61)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("result", result);
        dispatchCallback("61", map);
    }

    /**
     * 服务器文件的回调
     *
     * @param path 文件的保存路径
     */
    public void onServerFileSelected(String path) {
        // Event 81 logs only the callback name, and the path is sent in the map.
        logCallback("serverFileSelectorCallBack(81)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("path", path);
        dispatchCallback("81", map);
    }

    /**
     * 在线参数的加载状态
     */
    public void onOnlineParamLoadState(int status) {
        logCallback("onlineParamLoadStateCallBack(83)，code：" + status);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // The status parameter is stored under "code", matching the label in the log line.
        map.put("code", status);
        dispatchCallback("83", map);
    }

    /**
     *  分享 app 之后的回调
     *  @param platType 分享平台类型
     */
    public void onAfterShareApp(int platType) {
        logCallback("afterShareApp(84)，platType：" + platType);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 84 carries the platform type as an Integer.
        map.put("platType", platType);
        dispatchCallback("84", map);
    }

    /**
     * 通知游戏侧，屏幕尺寸变化
     *  width (int):  宽
     *  height (int): 高
     */
    public void onScreenSizeChanged(int width, int height) {
        logCallback("notifyScreenSizeChanged(86)");
        // Event 86 sends width and height as Integers and leaves them out of the log line.
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("width", width);
        map.put("height", height);
        dispatchCallback("86", map);
    }

    /**
     *  进入前台调用
     */
    public void onAppEnterForeground2() {
        logCallback("onAppEnterForeground(87)");
        // Events 87 and 88 pass null as the result instead of a map, so every dispatchCallback
        // implementation has to accept a null result.
        dispatchCallback("87", null);
    }

    /**
     *  进入后台调用
     */
    public void onAppEnterBackground2() {
        logCallback("onAppEnterBackground(88)");
        // Same null payload as event 87.
        dispatchCallback("88", null);
    }

    /**
     * 调用解压方法后的回调
     * code（int）：状态码
     * path（String）：信息
     * mark（String）：标记
     */
    public void onUnzipPathToPath(int code, String path, String mark) {
        // Only mark is written to the log; code and path go only into the map.
        logCallback("unZipPathToPathCallback(90), mark: " + mark);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("code", code);
        // The path is stored under the key "info", not "path".
        map.put("info", path);
        map.put("mark", mark);
        dispatchCallback("90", map);
    }

    /**
     * 反馈结束回调
     *
     * @param tag 标记
     */
    public void onFeedbackOver(String tag) {
        logCallback("feedbackOverCallback(92) tag:" + tag);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("tag", tag);
        // Event 92 sends the tag string under "tag".
        dispatchCallback("92", map);
    }

    /**
     * 上传游戏日志成功后的回调
     */
    public void onGameLogUploadSuccess() {
        logCallback("gameLogUploadSusCallback(93)");
        // Event 93 also passes null instead of a map, like events 87 and 88.
        dispatchCallback("93", null);
    }

    /**
     * 设置壁纸结果回调
     *
     * @param result 是否成功
     */
    public void onSetWallpaperResult(boolean result) {
        logCallback("setWallpaperForResult(95)---result:" + result);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 95 sends result as a Boolean.
        map.put("result", result);
        dispatchCallback("95", map);
    }

    /**
     * 应用内 GDPR 展示回调
     *
     * @param requestType 请求类型
     * @param code        状态码
     * @param msg         信息
     */
    public void onShowGDPRInApp(int requestType, int code, String msg) {
        // Event 96 sends requestType and code as Integers and msg as a String.
        logCallback("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("requestType", requestType);
        map.put("code", code);
        map.put("msg", msg);
        dispatchCallback("96", map);
    }

    /**
     * 积分墙页面关闭回调
     *
     * @param adsCode 广告位
     */
    public void onClosedOfferWallAdsPage(String adsCode) {
        logCallback("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 97 sends the adsCode string as the only entry.
        map.put("adsCode", adsCode);
        dispatchCallback("97", map);
    }

    /**
     * 积分墙奖励回调
     *
     * @param adsCode 广告位
     * @param reward  奖励
     */
    public void onOfferWallAdsReward(String adsCode, int reward) {
        logCallback("offerWallAdsRewardCallback(98)---adsCode:" + adsCode + ",reward:" + reward);
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        map.put("adsCode", adsCode);
        // The reward is boxed to an Integer.
        map.put("reward", reward);
        dispatchCallback("98", map);
    }

    /**
     * Android返回键回调
     */
    public void onBackKeyBoard() {
        logCallback("backKeyBoard(102)");
        // Event 102 also sends null instead of a map.
        dispatchCallback("102", null);
    }

    /**
     * uatt回调
     */
    public void onUattResult(String result) {
        logCallback("uattCallBack(106)");
        final HashMap<String, Object> map = new HashMap<String, Object>(4);
        // code is always 1 here, whatever the result string holds. The result goes under "value"
        // and is not logged.
        map.put("code", 1);
        map.put("value", result);
        dispatchCallback("106", map);
    }

    /**
     * 初始化手表连接监听
     * @param state 连接状态
     */
    public void onInitWatchConnect(int state) {
        logCallback("initWatchConnect(107)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 107 sends the state int under "state".
        map.put("state", state);
        dispatchCallback("107", map);
    }

    /**
     * 接收手表发来的文本信息
     */
    public void onMessageFromWatch(String message) {
        logCallback("receiveMessageFromWatchCallBack(108)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // The message is stored under "msg", not "message".
        map.put("msg", message);
        dispatchCallback("108", map);
    }

    /**
     * 接收手表发来的文件
     *  filePath(String) 文件路径
     */
    public void onReceiveFileFromWatch(String filePath) {
        logCallback("receiveFileFromWatchCallBack(109)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 109 sends the file path under "filePath".
        map.put("filePath", filePath);
        dispatchCallback("109", map);
    }

    /**
     * 接收消息的连接状态
     * state (int) 连接状态
     */
    public void onMessageConnectState(int state) {
        logCallback("receiveMessageConnectStateCallBack(110)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 110 sends the state int under "state", the same key as event 107.
        map.put("state", state);
        dispatchCallback("110", map);
    }

    /**
     * 发送消息给手表的结果
     * code (int) 结果码
     */
    public void onSendMessageToWatchResult(int code) {
        logCallback("sendMessageToWatchSendResultCallBack(111)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 111 sends the single code int.
        map.put("code", code);
        dispatchCallback("111", map);
    }

    /**
     * 发送文件给手表的结果
     * @param code 结果码
     */
    public void onSendFileToWatchResult(int code) {
        logCallback("sendFileToWatchSendResultCallBack(112)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 112 sends the single code int, like event 111.
        map.put("code", code);
        dispatchCallback("112", map);
    }

    /**
     * 获取发送文件给手表的进度
     * @param progress 进度
     */
    public void onSendFileToWatchProgress(long progress) {
        logCallback("querySendFileToWatchProgress(113)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // progress is a long and is stored as a Long.
        map.put("progress", progress);
        dispatchCallback("113", map);
    }

    /**
     * 发送文件取消回调
     * @param code 结果码
     */
    public void onCancelFileToWatchResult(int code) {
        logCallback("cancelFileToWatchCancelResultCallBack(114)");
        final HashMap<String, Object> map = new HashMap<String, Object>(2);
        // Event 114 sends the single code int.
        map.put("code", code);
        dispatchCallback("114", map);
    }

    /**
     * 回调队列
     *
     * @param eventCode 回调Code
     * @param result    返回内容
     */
    public abstract void dispatchCallback(String eventCode, HashMap<String, Object> result);

    /**
     * 回调队列
     *
     * @param eventCode   回调Code
     * @param productList 商品列表
     */
    public abstract void dispatchListCallback(String eventCode, List<Map<String, String>> productList);

    /**
     * From here on the members are abstract, so each class that getInstance can create must
     * implement them.
     */
    public abstract int invokeNative(int callbackID, String value);

    public abstract void onReportError(String action, int errorCode, String uniqueTag);

    public void logCallback(String message) {
        // Prefixes each message with the current static appType. A line therefore reads like
        // "Undefined serverLoginResultCallBack(1)---type:0 serverCode:x" until getInstance has run
        // at least once.
        LogUtil.log(logTag, appType + " " + message);
    }

    public abstract void onStateChanged(int state);

    public abstract int getStatus();

    public abstract boolean isSupported();

    public abstract int getPlatform();

    public abstract void showToast(String showText);

    public abstract void release();

    public abstract void openUrl(String openUrl, String from);

    public abstract int getRequestResult(int tap);
}
