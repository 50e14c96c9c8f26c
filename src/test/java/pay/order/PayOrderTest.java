/*
 * Calls each PayOrderApi operation of a PayOrderService against a StandInServer whose address is
 * set as PAY_BASE_URL before each test. One shared callback records every success as "ok" plus its
 * result object and every failure as its code; awaitAnswer waits for and removes the oldest
 * answer, so each call is matched to one answer in order. newOrder creates an order and returns
 * its number once the server holds it, and later steps read status fields straight from
 * server.orders.
 */
package pay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import analytics.AnalyticsCollector;
import app.core.helper.AppHelper;
import app.pay.order.PayOrderApi;
import com.common.pay.ErrorCode;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayNewOrderOutV3;
import com.common.pay.bean.PayOrderInfoListOutV3;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import network.PayCallback;
import network.ResultCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StandInServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PayOrderApi api = new PayOrderService();
    private StandInServer server;
    private final List<String> answers = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();

    /**
     * Answers hold one entry per call, results only the success payloads, and lastOrders reads the
     * newest of those payloads.
     */
    private final ResultCallback<Object> callback = new ResultCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
            answers.add("ok");
        }

        @Override
        public void onFailed(String code, String msg) {
            answers.add(code);
        }
    };

    @Before
    public void serverUp() throws Exception {
        server = StandInServer.start();
        Host.setting("PAY_BASE_URL", server.url(""));
    }

    @After
    public void serverDown() {
        server.stop();
        AppHelper.setNetworkDebug(false);
    }

    private String awaitAnswer() {
        Host.await(() -> !answers.isEmpty());
        // Removing the answer rather than reading it keeps a later await from matching an answer
        // already consumed.
        return answers.remove(0);
    }

    private String newOrder() {
        api.payWithAmount(app, "gem_10", "10 Gems", "third-1", 0.99f, "USD", "receipt", "player-1", (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        // The newest result is this call's order reply, since awaitAnswer has just confirmed it
        // succeeded.
        String orderNo = ((PayNewOrderOutV3) results.get(results.size() - 1)).getOrderNo();
        assertTrue(server.orders.containsKey(orderNo));
        return orderNo;
    }

    private List<PayOrderInfoListOutV3.Order> lastOrders() {
        return ((PayOrderInfoListOutV3) results.get(results.size() - 1)).getOrders();
    }

    @Test
    public void newOrderIsCreatedOnTheServer() {
        JsonObject order = server.orders.get(newOrder());
        assertEquals("gem_10", order.get("prodId").getAsString());
        assertEquals("10 Gems", order.get("prodName").getAsString());
        assertEquals(0.99, order.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void verifyingAnswersWithTheServersUnpaidReply() {
        final List<PayVerifyOrderNoResponse> replies = new ArrayList<>();
        // This callback ignores failures, so the await below is satisfied only by a success reply.
        api.verifyOrder("inapp", "ORDER-7", "GPA.1", "no_ads", 2, "token", 1, "uid", new PayCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onSuccess(PayVerifyOrderNoResponse result) {
                replies.add(result);
            }

            @Override
            public void onFailed(String code, String msg) {
            }
        });
        Host.await(() -> !replies.isEmpty());
        assertEquals("0000", replies.get(0).getCode());
        assertEquals("unpaid", replies.get(0).getMsg());
        // Verifying is expected to make the server record ORDER-7 itself, with an amount of 2.99.
        assertEquals(2.99, server.orders.get("ORDER-7").get("amount").getAsDouble(), 0.001);
        assertTrue(server.requests.contains("/PayServer/api/v3/order/verifyOrder"));
    }

    @Test
    public void orderStatusIsQueriedByNumber() {
        String orderNo = newOrder();
        // The order numbers go as one comma-separated string; the unknown OTHER is expected to
        // yield no entry, leaving only the new order with pay status 0.
        api.queryOrderStatus(orderNo + ",OTHER", 0, callback);
        assertEquals("ok", awaitAnswer());
        assertEquals(1, lastOrders().size());
        assertEquals(orderNo, lastOrders().get(0).getOrderNo());
        assertEquals("gem_10", lastOrders().get(0).getProdId());
        assertEquals(0, lastOrders().get(0).getPayStatus());
        api.queryOrderStatus(orderNo, 2, callback);
        assertEquals("ok", awaitAnswer());
        // Each successful query sends one request, so one query with 0 and one with 2 give a count
        // of 2.
        assertEquals(2, server.requests.stream().filter(p -> p.endsWith("queryOrderInfoListByOrderNos")).count());
    }

    @Test
    public void failedQueryIsRetriedThenReported() {
        server.stop();
        AppHelper.setNetworkDebug(true);
        AnalyticsCollector.events.clear();
        // With the server down and 2 passed, the test expects three request-start events tagged
        // pay before the failure code -1 reaches the callback.
        api.queryOrderStatus("A1", 2, callback);
        assertEquals("-1", awaitAnswer());
        assertEquals(3, AnalyticsCollector.events.stream().filter(e -> "pay".equals(e.params.get("bizid"))
                && "start".equals(e.params.get("request_status"))).count());
    }

    @Test
    public void emptyOrderListFailsWithoutARequest() {
        api.queryOrderStatus("", 0, callback);
        // The empty list fails with PARAM_ERR before the call returns, as the answers are checked
        // without waiting.
        assertEquals(List.of(ErrorCode.PARAM_ERR.code), answers);
        // settle lets queued work run, so an empty request list shows that nothing was sent.
        Host.settle();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void pendingOrdersAreListedWithoutTheCancelled() {
        String open = newOrder();
        // newOrder consumes its own answer before the cancel starts, so the answer awaited next
        // belongs to the cancel.
        api.cancelOrder(newOrder(), (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        api.queryPendingOrders(app, (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        assertEquals(1, lastOrders().size());
        assertEquals(open, lastOrders().get(0).getOrderNo());
        assertTrue(server.requests.contains("/PayServer/api/v3/order/list/pending"));
    }

    @Test
    public void shipStatusFollowsPaidCancelledAndRefunded() {
        String orderNo = newOrder();
        api.submitPayRequest(orderNo, "gem_10", "token", "sign", "id", (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        assertEquals(10, server.orders.get(orderNo).get("shipStatus").getAsInt());
        api.submitRefund(orderNo, "id", "google", (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        assertEquals(12, server.orders.get(orderNo).get("shipStatus").getAsInt());
        String other = newOrder();
        api.cancelOrder(other, (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        assertEquals(12, server.orders.get(other).get("shipStatus").getAsInt());
        api.cancelOrder("UNKNOWN", (ResultCallback) callback);
        assertEquals("4004", awaitAnswer());
    }

    @Test
    public void payResultIsPosted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.getInstance().onAppStarted(activity);
        String orderNo = newOrder();
        // The failure code 3 and text passed here are expected back on the server's order as
        // failCode and failResult.
        api.submitOrderWithDetails(orderNo, "gem_10", "1", "{}", 3, "user cancelled", "dev", 0.99f, "USD", "{}", 1, (ResultCallback) callback);
        assertEquals("ok", awaitAnswer());
        assertEquals("user cancelled", server.orders.get(orderNo).get("failResult").getAsString());
        assertEquals(3, server.orders.get(orderNo).get("failCode").getAsInt());
    }
}
