/*
 * Talks to a remote pay server across an order's life: each public method fills a parameter map
 * with an app identifier, package name, device and user identifiers and JSON strings built by the
 * private helpers, posts it to a /PayServer/api/v3 path under EnvConfig's base URL, and hands the
 * result to the caller's callback. The shared static flag removeNewOrderEnabled picks the branch
 * in payWithAmount and verifyOrder, and those branches report their choice through
 * EnvConfig.setNetworkStatus. Shipping, cancel and refund updates share updateShipStatus, and
 * submitOrderWithDetails posts through RetryRequestClient on the UI thread.
 */
package pay.order;

import app.pay.order.PayOrderApi;
import app.channel.AdIdProvider;
import app.channel.AdUtils;
import app.stats.AppsFlyerHelper;
import app.channel.ChannelUtil;
import app.channel.LogUtil;
import app.channel.GaidProvider;
import config.RemoteConfigStore;
import crypto.Decryptor;
import group.ChannelGroupProvider;
import app.core.helper.AppHelper;
import app.core.helper.PayConstantReader;
import app.stats.StatisticFilter;
import network.EnvConfig;
import network.HttpRequestSender;
import network.PayCallback;
import network.ResultCallback;
import network.RetryRequestClient;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.OnlineConfigHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.pay.ErrorCode;
import com.common.pay.NetResultBean;
import com.common.pay.PayHttpClient;
import com.common.pay.PayManagerCom;
import com.common.pay.PayNewOrderOut;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayNewOrderOutV3;
import com.common.pay.bean.PayOrderInfoListOutV3;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PayOrderService implements PayOrderApi {
    private static final String TAG = "PayModule-PayManagerCom";
    private static String  removeNewOrderKey = "enableRemoveNewOrder";

    /**
     * Computed once when the class is initialised: the online parameter enable_remove_new_order is
     * read as an int, with the packaged constant under removeNewOrderKey (default 0) as the
     * fallback, and only the value 1 turns the flag on. payWithAmount and verifyOrder read it on
     * every call.
     */
    public static boolean removeNewOrderEnabled = AdUtils.getIntOrDefault(OnlineConfigHelper.getOnlineConfigParams("enable_remove_new_order"),PayConstantReader.getIntConstant(removeNewOrderKey, 0)) == 1;

    // 解析透传信息
    private Map<String, String> getPayExtInfo(String orderNo) {
        // Looks up the JSON saved in shared preferences under the pay_module_ext_info tag for this
        // order number. An empty order number, no stored entry or JSON that Gson cannot parse all
        // yield a new empty HashMap.
        if (!TextUtils.isEmpty(orderNo)) {
            String payExtInfo = SharedPreferencesUtil.getInstance().getStringWithTag("pay_module_ext_info", orderNo,"");
            if (!TextUtils.isEmpty(payExtInfo)) {
                try {
                    return new Gson().fromJson(payExtInfo, Map.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new HashMap<>();
    }

    private static String buildEncodedParams(String receiptInfo, String userIdInfo) {
        // Returns a JSON object holding the platform key, the receipt, the URL-encoded user id and
        // a nested JSON string of game and model details; the nested map is serialised first, so
        // the server gets JSON text as a string value inside the outer object.
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("", PayManagerCom.getPlatKeyStatic());
        keyMap.put("", receiptInfo);

        Map<String, Object> ext = new HashMap<>();
        // Empty or missing game and model names are sent as empty strings; modelLevel is passed
        // through as returned.
        ext.put("mainGameName",TextUtils.isEmpty(StatisticFilter.getInstance().getMainGameName()) ? "" : StatisticFilter.getInstance().getMainGameName());
        ext.put("gameName",TextUtils.isEmpty(StatisticFilter.getInstance().getGameName()) ? "" : StatisticFilter.getInstance().getGameName());
        ext.put("modelName", !TextUtils.isEmpty(StatisticFilter.getInstance().getModeName()) ? StatisticFilter.getInstance().getModeName() : "");
        ext.put("modelLevel",StatisticFilter.getInstance().getModeLevel());
        keyMap.put("", new Gson().toJson(ext));
        try {
            // If encoding throws, for example on a null userIdInfo, the stack trace is printed and
            // this put is skipped, while the JSON is still returned.
            keyMap.put("", URLEncoder.encode(userIdInfo, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Gson().toJson(keyMap);
    }

    public static String generateOrderNo() {
        // Builds an order number from the date and time fields plus two random values; the time
        // comes from the server clock when RemoteConfigStore reports a non-zero value and from the
        // device clock otherwise.
        Calendar calendar = Calendar.getInstance();
        long serverTimeMillis = RemoteConfigStore.getServerTimeMillis();
        if (serverTimeMillis != 0) {
            calendar.setTimeInMillis(serverTimeMillis);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence month + 1 in the format call: March is read as 2 and
        // written as 3.
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        SecureRandom random = new SecureRandom();
        // Each random value is in 0 to 9999, so two numbers created in the same millisecond differ
        // unless both draws match.
        int randomValue = random.nextInt(10000);
        int randomValue2 = random.nextInt(10000);

        // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH, "", year, month + 1, dayOfMonth, hourOfDay, minute, second, millis, randomValue, randomValue2);
    }

    public static String buildOrderSign(String orderNum) {
        // Signs the order number with HexDigest over its bytes in the platform default charset,
        // giving 32 hex characters; payWithAmount pairs this value with a locally made order
        // number.
        return HexDigest.hexDigest(orderNum.getBytes());
    }

    private String buildBusinessInfo(String orderNo) {
        // Combines the stored pass-through values for the order with the platform key and the same
        // game and model details as buildEncodedParams; missing stored values become empty
        // strings, and the details map is nested as a JSON string.
        Map<String, String> payExtInfo = getPayExtInfo(orderNo);
        String storedValue = payExtInfo.get("");
        // 透传扩展信息
        String extInfo = payExtInfo.get("businessInfo");
        storedValue = TextUtils.isEmpty(storedValue) ? "" : storedValue;
        extInfo = TextUtils.isEmpty(extInfo) ? "" : extInfo;
        Map<String, String> businessInfo = new HashMap<>();
        businessInfo.put("", PayManagerCom.getPlatKeyStatic());
        businessInfo.put("", storedValue);
        Map<String, Object> extMap = new HashMap<>();
        extMap.put("mainGameName",TextUtils.isEmpty(StatisticFilter.getInstance().getMainGameName()) ? "" : StatisticFilter.getInstance().getMainGameName());
        extMap.put("gameName",TextUtils.isEmpty(StatisticFilter.getInstance().getGameName()) ? "" : StatisticFilter.getInstance().getGameName());
        extMap.put("modelName", !TextUtils.isEmpty(StatisticFilter.getInstance().getModeName()) ? StatisticFilter.getInstance().getModeName() : "");
        extMap.put("modelLevel",StatisticFilter.getInstance().getModeLevel());
        businessInfo.put("", new Gson().toJson(extMap));
        businessInfo.put("", extInfo);
        return new Gson().toJson(businessInfo);
    }

    private static String buildDeviceInfo() {
        // Collects game id, app signature, install version, channel values, AppsFlyer id, ad id
        // and device token into a JSON string, read fresh on each call.
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("gameId", EnvConfig.getGameId());
        deviceInfo.put("", AppHelper.getAppSignature(AppHelper.getApplication()));
        deviceInfo.put("", OnlineConfigHelper.getInstallVersion(AppHelper.getApplication()));
        deviceInfo.put("", ChannelUtil.getInstance().getCachedChannel());
        deviceInfo.put("chnlCountry", ChannelUtil.getInstance().getCachedLocal());
        deviceInfo.put("", ChannelUtil.getInstance().getRawChannelId());
        deviceInfo.put("", ChannelUtil.getInstance().getChannelId());
        deviceInfo.put("afid", AppsFlyerHelper.getAppsFlyerId(AppHelper.getApplication()));
        deviceInfo.put("adid", AdIdProvider.getAdId());
        deviceInfo.put("", AppHelper.getDeviceToken());
        return new Gson().toJson(deviceInfo);
    }

    // 构建第三方信息
    private static String buildThirdPartyInfo(String productId, String data, String receipt) {
        // Picks fields by the product's pay channel: Google sends data as credentials plus the
        // channel group, Amazon sends receipt as userId and data as receiptId, and Huawei sends
        // data as credentials plus an app id read through PayConstantReader. Any other channel
        // gives "{}". For example, Amazon with data "R1" and receipt "U1" yields
        // {"userId":"U1","receiptId":"R1"}, though key order may differ.
        Map<String, Object> map = new HashMap<>();
        PayManagerCom comPayUtil = PayManagerCom.getInstance();
        String payChannel = comPayUtil.getPayChannel(productId);
        if (TextUtils.equals(Channel.GOOGLE.getChannel(), payChannel)) {
            map.put("credentials",data);
            map.put("group", ChannelGroupProvider.getInstance().getChannelGroup());
        } else if (TextUtils.equals(Channel.AMAZON.getChannel(), payChannel)){
            map.put("userId",receipt);
            map.put("receiptId",data);
        } else if (TextUtils.equals(Channel.HUAWEI.getChannel(), payChannel)){
            map.put("credentials",data);
            map.put("appId", PayConstantReader.getFallbackStringConstant("", "", ""));
        }
        return new Gson().toJson(map);
    }

    private static int mapPayStatus(String status) {
        // Maps a status string to the server's code: "0" gives 0, "1" gives 20, "2" gives 10, and
        // any other value, null included, falls back to 0.
        if (TextUtils.equals("0",status)) {
            return 0;
        } else if (TextUtils.equals("1",status)){
            return 20;
        } else if (TextUtils.equals("2",status)) {
            return 10;
        }
        return 0;
    }

    private static int mapProductType(int inAppType) {
        // Starts at 20, so 1 and any value other than 2 or 3 map to 20; 2 gives 10 and 3 gives 30.
        // verifyOrder and submitOrderWithDetails send the result as prodType.
        int type = 20;
        if (inAppType == 1) {
            type = 20;
        } else if (inAppType == 2) {
            type = 10;
        } else if (inAppType == 3) {
            type = 30;
        }
        return type;
    }

    // 构建用户信息
    private static String buildUserInfo() {
        // Serialises model, Android id, SDK level, language, GAID and OAID into JSON; idfa is
        // always sent as an empty string.
        Map<String, Object> map = new HashMap<>();
        map.put("model", AppHelper.getSystemInfo());
        map.put("", "1");
        map.put("androidId", AppHelper.getDeviceId());
        map.put("idfa", "");
        map.put("", String.valueOf(android.os.Build.VERSION.SDK_INT));
        map.put("lang", LocaleUtils.getInstance().getLanguage(AppHelper.getApplication()));
        map.put("gaid", GaidProvider.getInstance().getGaid());
        map.put("oaid", DevicesUtils.getOaid());

        return new Gson().toJson(map);
    }

    private void updateShipStatus(String orderNo, int shipStatus, ResultCallback<NetResultBean> callback) {
        // Posts the order number and new ship status with device id and app identifier to the
        // updateShipStatus endpoint; submitPayRequest passes 10, while cancelOrder and
        // submitRefund both pass 12.
        LogUtil.log(TAG,"COMPayUtil---updateShipStatus");
        Map<String, Object> map = new HashMap<>();
        // 设置APP信息
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            // SDK-type apps identify themselves with the AppsFlyer UID, others with the app id,
            // both under the key returned by Decryptor; each posted map in this class makes the
            // same choice.
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
        } else {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
        }
        map.put("deviceId", DevicesUtils.getDeviceIdentifier(false));
        map.put("orderNo", orderNo);
        map.put("shipStatus",shipStatus);
        LogUtil.log(TAG, "updateShipStatus params = " + map);
        HttpRequestSender.post(map,
                EnvConfig.getBaseUrl(),
                 "/PayServer/api/v3/order/updateShipStatus",
                 new TypeToken<NetResultBean>() {
                }.getType(), "3.0", "", callback
        );
    }



    @Override
    public void submitPayRequest(String orderSn, String skuId, String token, String sign, String orderId,
                                 final ResultCallback<NetResultBean> callback) {
        // Only orderSn is used: skuId, token, sign and orderId are not read, and the order is
        // marked with ship status 10.
        LogUtil.log(TAG,"COMPayUtil---upSendStatus");
        updateShipStatus(orderSn,10,callback);
    }

    @Override
    public void payWithAmount(Context context, String skuDetails, String channel, String thirdOrderNo, float amount, String currency, String receipt, String userId, ResultCallback callback) {
        // Takes the local path only when Volley holds a recent request status that reports success
        // and removeNewOrderEnabled is on; a null status or a failed last request falls through to
        // the server preOrder call.
        RequestStatusRecord.RecentStatus runtimeQos = Volley.getRecentRequestInfo();
        if (runtimeQos != null && runtimeQos.getRequestSuccess() && removeNewOrderEnabled) {
            LogUtil.log("PayModule-IPayExperience", "最近一次请求的网络质量状态良好_在线参数配置:" + removeNewOrderEnabled + "命中验单轻量化");
            // Status 2 marks the local-order path and 1 the server path here, matching the two
            // branches of verifyOrder.
            EnvConfig.setNetworkStatus(2);
            PayNewOrderOut comNewOrderOut = new PayNewOrderOut();
            // The order number and its signature are made on the device and delivered through
            // callback at once on the calling thread, with no request sent.
            String orderNo = generateOrderNo();
            String orderSign = buildOrderSign(orderNo);
            comNewOrderOut.setOrderNo(orderNo);
            comNewOrderOut.setOrderSign(orderSign);
            if (callback != null) {
                callback.onSuccess(comNewOrderOut);
            }
        } else {
            LogUtil.log("PayModule-IPayExperience", "最近一次请求的网络质量状态不佳_在线参数配置:" + removeNewOrderEnabled + "");
            EnvConfig.setNetworkStatus(1);
            // Builds the preOrder request from the amount, device and user JSON, the encoded
            // receipt and user id, package, product id and region; the channel argument is sent as
            // prodName and the quantity is fixed at one.
            Map<String, Object> map = new HashMap<>();

            map.put("amount",amount);
            map.put("", "3.0");
            map.put("", buildDeviceInfo());
            map.put("currency","");

            // 设置APP信息
            if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
                map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
            } else {
                map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
            }

            map.put("deviceId", AppHelper.getNetworkInfo(false));
            map.put("", buildEncodedParams(receipt, userId));
            map.put("", currency);
            map.put("pkg",AppHelper.getApplication().getPackageName());
            map.put("prodId",skuDetails);
            map.put("prodName",channel);
            map.put("prodNum","1"); // 设置默认商品数量
            map.put("regionCode", DevicesUtils. getRegionCode(AppHelper.getApplication()));

            // userId comes from EnvConfig using the caller's context, whereas verifyOrder uses the
            // application context.
            map.put("userId",
                    EnvConfig.getUserId( context));
            map.put("userInfo",
                    buildUserInfo());
            // 发送下单请求
            LogUtil.log(TAG, "newOrder params : " + map);
            // The response is parsed as PayNewOrderOutV3, while the local path delivers a
            // PayNewOrderOut, so the untyped callback must handle both.
            HttpRequestSender.post(
                    map,
                    EnvConfig.getBaseUrl(),
                    "/PayServer/api/v3/order/preOrder",
                    new TypeToken<PayNewOrderOutV3>() {
                    }.getType(), "3.0", "",callback
            );
        }
    }

    /**
     * Does nothing, so callback is never invoked and a caller waiting on it gets no result.
     */
    @Override
    public void queryRefundProducts(Context context, ResultCallback<PayQryRefundProductOut> callback) {
        // No-op.
    }

    @Override
    public void cancelOrder(String orderSn, ResultCallback<NetResultBean> callback) {
        // Cancelling sets ship status 12, the same value submitRefund sends.
        LogUtil.log(TAG,"COMPayUtil---upyRefundProductResult");
        updateShipStatus(orderSn,12,callback);
    }

    //查询订单状态
    @Override
    public void queryOrderStatus(String orderSns,int repeatTimes, ResultCallback callback) {
        LogUtil.log(TAG,"COMPayUtil---qryPayStatus");
        // An empty or null list of order numbers fails at once with PARAM_ERR; callback is called
        // without a null check, so it must be non-null.
        if (TextUtils.isEmpty(orderSns)) {
            ErrorCode errorCode = ErrorCode.PARAM_ERR;
            callback.onFailed(errorCode.code, errorCode.msg);
            return;
        }

        Map<String, Object> map = new HashMap<>();
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
        } else {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
        }
        map.put("",PayManagerCom.getInstance().getPayChannel(""));
        map.put("pkg",AppHelper.getApplication().getPackageName());
        // orderSns is a comma-separated list: "A1,B2" becomes the array ["A1", "B2"].
        map.put("orderNos",
                TextUtils.isEmpty(orderSns) ? new String[0] : orderSns.split(","));


        LogUtil.log(TAG, "qryPayStatus params = " + map + ",retryCount " + repeatTimes);
        // A positive repeatTimes sends through RetryRequestClient with that count; zero or a
        // negative value makes one plain postSimple call.
        if (repeatTimes > 0) { // 使用重试逻辑
            RetryRequestClient.getInstance().postWithRetry(map,
                    EnvConfig.getBaseUrl(),
                    "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos",
                    new TypeToken<PayOrderInfoListOutV3>() {
                    }.getType(), "3.0", "apiver",
                    repeatTimes, callback);
        } else { // 普通请求
            HttpRequestSender.postSimple(map,
                    EnvConfig.getBaseUrl(),
                    "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos",
                    new TypeToken<PayOrderInfoListOutV3>() {
                    }.getType(),
                    callback);
        }
    }

    @Override
    public void queryPendingOrders(Context context, ResultCallback<PayQryPendingOrderOutV3> callback) {
        LogUtil.log(TAG,"COMPayUtil---queryPendingOrder");
        // Asks for the user's pending orders by app identifier, device id and user id.
        Map<String, Object> map = new HashMap<>();
        // 设置APP信息
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
        } else {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
        }
        map.put("deviceId", DevicesUtils.getDeviceIdentifier(false));

        map.put("userId",EnvConfig.getUserId(context));

        LogUtil.log(TAG, "queryPendingOrder params = " + map);

        HttpRequestSender.post(
                map,
                EnvConfig.getBaseUrl(),
                "/PayServer/api/v3/order/list/pending",
                new TypeToken<PayQryPendingOrderOutV3>() {
                }.getType(),
                "3.0",
                "", callback
        );

    }

    @Override
    public void verifyOrder(String type, String orderId, String thirdOrderId, String productId, int productType, String data, int quantity, String thirdUid, PayCallback<PayVerifyOrderNoResponse> callback) {
        // With the flag on, the order goes to purchaseOrder with payStatus 20 and with price, name
        // and channel from PayManagerCom plus device, user, business and third-party JSON; with it
        // off, a smaller map goes to verifyOrder. Both wrap callback to log the outcome and
        // forward it, skipping a null callback.
        if (removeNewOrderEnabled) {
            EnvConfig.setNetworkStatus(2);
            Map<String, Object> params = new HashMap<>();
            params.put("", "3.0");
            params.put("prodId", productId);
            params.put("currency", "");
            params.put("prodNum", quantity);
            // productType goes through mapProductType, so an in-app type of 2 is sent as 10.
            params.put("prodType", mapProductType(productType));
            // 20 is the code mapPayStatus gives for status "1"; linkedOrderNo below repeats
            // orderId.
            params.put("payStatus", 20);
            params.put("orderNo", orderId);
            params.put("linkedOrderNo", orderId);
            params.put("thirdOrderNo", thirdOrderId);
            params.put("pkg", AppHelper.getApplication().getPackageName());
            params.put("deviceId", AppHelper.getNetworkInfo(false));
            params.put("userId", EnvConfig.getUserId(AppHelper.getApplication()));
            params.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            params.put("", PayManagerCom.getInstance().getPayChannel(productId));
            params.put("prodName", PayManagerCom.getInstance().getProductName(productId));
            // 设置APP信息
            if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
                params.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
            } else {
                params.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
            }
            params.put("", buildDeviceInfo());
            params.put("userInfo", buildUserInfo());
            // Business info is looked up by orderId, so it only carries stored values if
            // pass-through info was saved under that same order number.
            params.put("", buildBusinessInfo(orderId));
            params.put("thirdInfo", buildThirdPartyInfo(productId, data, thirdUid));
            LogUtil.log("PayModule-IPayExperience", "verifyOrder params = " + params);
            PayHttpClient payHttpClient = new PayHttpClient();
            payHttpClient.postRequest(EnvConfig.getBaseUrl(), "/PayServer/api/v3/order/purchaseOrder", params, new PayCallback<PayVerifyOrderNoResponse>() {
                @Override
                public void onSuccess(PayVerifyOrderNoResponse response) {
                    LogUtil.log("PayModule-IPayExperience", "verifyOrder onOrderSuccess--- code = " + response.getCode() + ", msg = " + response.getMsg());
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    LogUtil.log("PayModule-IPayExperience", "verifyOrder onOrderFailed--- code = " + code + ", errorMsg = " + msg);
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        } else {
            EnvConfig.setNetworkStatus(1);
            Map<String, Object> map = new HashMap<>();
            map.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            map.put("", "3.0");
            map.put("currency", "");

            // 设置APP信息
            if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
                map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
            } else {
                map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
            }
            map.put("linkedOrderNo", orderId);
            map.put("orderNo", orderId);
            map.put("", PayManagerCom.getInstance().getPayChannel(productId));
            map.put("pkg", AppHelper.getApplication().getPackageName());
            map.put("prodNum", quantity);
            map.put("prodType", mapProductType(productType));

            map.put("productId", productId);
            // Third-party info uses thirdUid as the receipt argument, which the Amazon branch
            // sends as userId.
            map.put("thirdInfo", buildThirdPartyInfo(productId, data, thirdUid));
            map.put("thirdOrderNo", thirdOrderId);


            LogUtil.log(TAG, "verifyOrder params = " + map);
            PayHttpClient payHttpClient = new PayHttpClient();
            payHttpClient.postRequest(EnvConfig.getBaseUrl(),
                    "/PayServer/api/v3/order/verifyOrder",
                    map,
                    new PayCallback<PayVerifyOrderNoResponse>() {
                        @Override
                        public void onSuccess(PayVerifyOrderNoResponse response) {
                            LogUtil.log(TAG,"verifyOrder onOrderSuccess--- code = "+response.getCode()+", msg = "+response.getMsg());
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            LogUtil.log(TAG,"verifyOrder onOrderFailed--- code = "+code+", errorMsg = "+msg);
                            if (callback != null) {
                                callback.onFailed(code,msg);
                            }
                        }
                    });
        }

    }

    @Override
    public void submitRefund(String orderSn, String orderId, String refundChannel, ResultCallback<NetResultBean> callback) {
        // Only orderSn is used; orderId and refundChannel are not read, and the refund is recorded
        // as ship status 12 like cancelOrder.
        updateShipStatus(orderSn, 12, callback);
    }

    @Override
    public void submitOrderWithDetails(String orderNo, String prodId, String payStatus, String userInfo, int failCode, String reason, String deviceId, float amount, String currency, String thirdInfo, int seqId, ResultCallback<NetResultBean> callback) {
        // Reports a payment result; the userInfo, deviceId, thirdInfo and seqId arguments are not
        // read, since user and device info are rebuilt from the helpers.
        LogUtil.log(TAG,"COMPayUtil---upResendResult");
        Map<String, Object> map = new HashMap<>();
        map.put("amount",amount);
        map.put("", "3.0");
        map.put("currency",currency);
        // 设置APP信息
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppsFlyerHelper.getAppsFlyerUid(AppHelper.getApplication()));
        } else {
            map.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), AppHelper.getAppId());// APP标识
        }
        map.put("orderNo",orderNo);
        // payStatus is mapped through mapPayStatus, so "2" is sent as 10; prodType comes from the
        // product's type in PayManagerCom through mapProductType.
        map.put("payStatus",mapPayStatus(payStatus));
        map.put("prodNum",1); // 设置默认商品数量
        map.put("prodType",mapProductType(PayManagerCom.getInstance().getProductType(prodId)));

        map.put("",  buildDeviceInfo());
        map.put("userInfo", buildUserInfo());
        // A failCode of -1 leaves failCode out of the request, while failResult is always put,
        // null included.
        if (failCode != -1) map.put("failCode",failCode);
        map.put("failResult",reason);

        // After logging, the post runs on the UI thread of the Activity obtained from AppHelper's
        // context value; that value must be an Activity, or the cast throws ClassCastException
        // before anything is sent.
        LogUtil.log(TAG, "upSendStatus params = " + map);
        ((Activity) AppHelper.getInstance().getContextValue()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RetryRequestClient.getInstance().postPayResult(
                        map,
                        EnvConfig.getBaseUrl(),
                        "/PayServer/api/v3/order/payResult",
                        new TypeToken<NetResultBean>() {
                        }.getType(),
                        "3.0", "",10,callback
                );
            }
        });
    }


    /**
     * Does nothing, so callback is never invoked.
     */
    @Override
    public void queryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> callback) {
        // No-op.
    }
}
