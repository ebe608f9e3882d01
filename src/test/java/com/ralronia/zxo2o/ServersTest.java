/*
 * Drives the screens that talk to the shop API, run on local port 8088 once for the whole class,
 * together with the gateway socket. login repeats the SMS login flow through LoginActivity,
 * reading the issued code from the API's record, and the tests build on it for a stored login, the
 * order form and the membership form. submitEmptyThenFilled checks both the server's validation
 * message and the successful submission that closes a form.
 */
package com.ralronia.zxo2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralronia.zxo2o.stubs.StubServers.ShopApi;
import com.ralronia.zxo2o.utils.AesEncrypt;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.HBCache;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens and sockets that reach the shop API (its stand-in, in-process on 127.0.0.1) and the gateway. */
public class ServersTest extends AppTestBase {
    static final String PHONE = "13800000000";
    /**
     * Shared by every test in the class and stopped after the last one.
     */
    static ShopApi api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = ShopApi.start(8088);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    static String order(String address) throws Exception {
        // Builds the page_ordersubmit payload; area and address are expected to reach the result
        // joined by a space, so 东区 and 人民路1号 become 东区 人民路1号.
        return json("page_name", "page_ordersubmit", "order_time", "明天上午", "order_address", address,
                "area", "东区", "order_remark", "");
    }

    /** Logs PHONE in through LoginActivity as its page does: send_sms, then send_submit with the code. */
    static LoginActivity login() throws Exception {
        Config.Is_Network_Connect = true;
        LoginActivity login = start(LoginActivity.class, null);
        bridge(login, "page_open", json("page_name", "send_sms", "mobile", PHONE));
        // The SMS request answers on another thread, and its answer shows as smssubmit evaluated
        // on the page.
        waitFor(() -> lastJs(login) != null);
        assertTrue(lastJs(login).startsWith("smssubmit({\"error\":0"));
        // api.sms holds the code the API issued for PHONE, so the submit sends the code that will
        // be accepted.
        bridge(login, "page_open", json("page_name", "send_submit", "mobile", PHONE, "code", api.sms.get(PHONE)));
        waitFor(() -> Config.Is_Login);
        return login;
    }

    /** An empty address shows the server's message and keeps the form; a filled one closes it on the result. */
    static Intent submitEmptyThenFilled(BaseActivity form) throws Exception {
        bridge(form, "page_open", order(""));
        waitFor(() -> "order_address 不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        bridge(form, "page_open", order("人民路1号"));
        waitFor(form::isFinishing);
        return next(form);
    }

    @Test
    public void smsLoginStoresTheCredentialsEncryptedAndCloses() throws Exception {
        Config.Is_Network_Connect = true;
        LoginActivity wrong = start(LoginActivity.class, null);
        bridge(wrong, "page_open", json("page_name", "send_submit", "mobile", PHONE, "code", "badcode"));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        HBCache cache = HBCache.getInstance(wrong);
        assertNull(cache.getAsString("_user_name"));
        assertFalse(Config.Is_Login || wrong.isFinishing());

        LoginActivity login = login();
        waitFor(login::isFinishing);
        assertEquals(PHONE, Config.USER_NAME);
        assertFalse(Config.Access_key.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(lastJs(login).startsWith("logisout({\"error\":0"));
        String stored = cache.getAsString("_user_name");
        // The cached user name must be Base64 AES text, not the plain number, and decrypting it
        // with crypto must give the number back.
        assertNotEquals(PHONE, stored);
        assertEquals(PHONE, new String(AesEncrypt.crypto(stored, false), "UTF-8"));
    }

    @Test
    public void storedLoginLogsInAgainOnTheNextStartAndTellsTheGateway() throws Exception {
        login();
        // Clearing Config imitates a restart: memory is empty, but the cache files written by
        // login remain, so MainActivity must log in from them.
        resetState();
        try (NetTest.Peer gateway = new NetTest.Peer()) {
            start(MainActivity.class, null);
            waitFor(() -> Config.Is_Login);
            assertEquals(PHONE, Config.USER_NAME);
            // The key is read from Config only after the re-login, so the check uses this
            // session's key.
            waitFor(() -> gateway.received.toString().contains(
                    "\"attr\":{\"username\":\"" + PHONE + "\",\"key\":\"" + Config.Access_key + "\"}"));
        }
    }

    @Test
    public void serviceOrderNeedsALoginThenOpensTheServersResult() throws Exception {
        OrderActivity form = start(OrderActivity.class, new Intent().putExtra("title", "空调清洗"));
        finishLoading(form);
        assertEquals("bind_s({\"sname\":\"空调清洗\"})", lastJs(form));
        bridge(form, "page_open", order("人民路1号"));
        // With the network flag false there is nothing to wait for, so a 300 ms sleep and an idle
        // give any wrong send a chance to show.
        Thread.sleep(300);
        idle();
        assertNull("offline: nothing is sent", next(form));
        assertNull(ShadowToast.getTextOfLatestToast());

        Config.Is_Network_Connect = true;
        bridge(form, "page_open", order("人民路1号"));
        // Online but not logged in, the submit is expected to open LoginActivity instead of
        // sending.
        assertEquals(LoginActivity.class.getName(), next(form).getComponent().getClassName());

        // After the login the same form instance is reused, showing that submit works without
        // restarting it.
        login();
        Intent result = submitEmptyThenFilled(form);
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("sn_order").startsWith("ZX"));
        assertEquals("空调清洗", result.getStringExtra("sname"));
        assertEquals("明天上午", result.getStringExtra("e_time"));
        assertEquals("东区 人民路1号", result.getStringExtra("adderss"));
    }

    @Test
    public void membershipApplicationOpensItsResult() throws Exception {
        login();
        MembershipActivity form = start(MembershipActivity.class, new Intent().putExtra("title", "会员申请"));
        // binds is expected right after start, without a finishLoading call.
        assertEquals("binds({\"sname\":\"会员申请\"})", lastJs(form));
        Intent result = submitEmptyThenFilled(form);
        assertEquals(MsuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("会员申请", result.getStringExtra("sname"));
        assertTrue(result.getStringExtra("sn_order").startsWith("ZX"));
    }
}
