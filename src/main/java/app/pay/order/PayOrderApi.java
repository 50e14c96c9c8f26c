package app.pay.order;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

import network.PayCallback;
import network.ResultCallback;

/**
 * 订单相关接口
 */
public interface PayOrderApi {

    /**
     * 提交支付请求
     * @param SESSIONID 会话ID
     * @param AMOUNT 金额
     * @param CURRENCY 货币类型
     * @param appOrderNo 商户订单号
     * @param productName 商品名称
     * @param callback 回调对象
     */
    void submitPayRequest(String SESSIONID, String AMOUNT, String CURRENCY, String appOrderNo, String productName, ResultCallback<NetResultBean> callback);

    /**
     * 上报订单
     * @param context 上下文
     * @param spId 商户号
     * @param orderNo 商户订单号
     * @param products 子商品json字符串
     * @param amount 总价
     * @param currency 货币符号
     * @param traceInfo 跟踪信息
     * @param appUserNo 应用用户号
     * @param callback 回调对象
     */
    void payWithAmount(Context context, String spId, String orderNo, String products, float amount, String currency, String traceInfo, String appUserNo, ResultCallback callback);

    /**
     * 提交订单（支持跟踪信息和用户号）
     * @param SPID 商户ID
     * @param SPEXTORDERNO 商户订单号
     * @param productId 商品ID
     * @param productName 商品名称
     * @param amount 金额
     * @param currency 货币类型
     * @param traceInfo 跟踪信息
     * @param amountCsdc 交易金额（CSDC）
     * @param appOrderNo 应用订单号
     * @param appUserNo 应用用户号
     * @param location 位置
     * @param callback 回调对象
     */
    void submitOrderWithDetails(String SPID, String SPEXTORDERNO, String productId, String productName,
                                int amount, String currency, String traceInfo, float amountCsdc, String appOrderNo, String appUserNo, int location, ResultCallback<NetResultBean> callback);


    /**
     * 查询订单状态
     * @param SPEXTORDERNO 商户订单号
     * @param type 类型
     * @param callback 回调对象
     */
    void queryOrderStatus(String SPEXTORDERNO, int type, ResultCallback callback);

    /**
     * 查询固定金额商品
     * @param context 上下文
     * @param callback 回调对象
     */
    void queryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> callback);

    /**
     * 查询待处理订单
     * @param context 上下文
     * @param callback 回调对象
     */
    void queryPendingOrders(Context context, ResultCallback<PayQryPendingOrderOutV3> callback);

    /**
     * 验证订单
     * @param SPID 商户ID
     * @param SPEXTORDERNO 商户订单号
     * @param signMsg 签名消息
     * @param tstid 交易流水号
     * @param amount 交易金额
     * @param securitySafePay 支付安全机制
     * @param verifyChannel 验证通道
     * @param receipt 收据
     * @param callback 回调对象
     */
    void verifyOrder(String SPID, String SPEXTORDERNO, String signMsg, String tstid, int amount, String securitySafePay, int verifyChannel, String receipt, PayCallback<PayVerifyOrderNoResponse> callback);

    /**
     * 查询退款商品
     * @param context 上下文
     * @param callback 回调对象
     */
    void queryRefundProducts(Context context, ResultCallback<PayQryRefundProductOut> callback);



    /**
     * 提交退款
     * @param SPID 商户ID
     * @param SPEXTORDERNO 商户订单号
     * @param CSDCORDERNO CSDC订单号
     * @param callback 回调对象
     */
    void submitRefund(String SPID, String SPEXTORDERNO, String CSDCORDERNO, ResultCallback<NetResultBean> callback);

    /**
     * 取消订单
     * @param SPEXTORDERNO 应用（游戏）订单号
     * @param callback 回调对象
     */
    void cancelOrder(String SPEXTORDERNO, ResultCallback<NetResultBean> callback);
}
