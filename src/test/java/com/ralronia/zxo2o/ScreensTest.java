/*
 * Checks the screens that work without a server: how each activity starts, which asset page it
 * loads, and what its page's bridge calls open or finish. Each test starts an activity with start,
 * plays page events through bridge or finishLoading, then inspects the next started intent, the
 * last evaluated script, dialogs, toasts or the finishing flag. Screen names and titles are
 * expected exactly as listed, spelling included.
 */
package com.ralronia.zxo2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.ralronia.zxo2o.constant.CacheKeys;
import com.ralronia.zxo2o.utils.Config;
import com.ralronia.zxo2o.utils.HBCache;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    @Test
    public void launcherStartsMainOnlineWithItsPage() throws Exception {
        // The launch intent is passed so the activity receives the same action and categories as a
        // start from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralronia.zxo2o");
        MainActivity main = start(MainActivity.class, launch);
        assertEquals(MAIN_PAGE, url(main));
        assertFalse(main.getSupportActionBar().isShowing());
        assertTrue(main.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(logged("SdkEntry", "MainActivity"));
        assertTrue(Config.Is_Network_Connect);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        finishLoading(main);
        assertNull("no cached terminal list, nothing sent", lastJs(main));
    }

    @Test
    public void offlineStartOffersTheWifiSettings() throws Exception {
        // Clearing the active network makes the start see no connection, so MainActivity is
        // expected to show the dialog at once.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接", shadowOf(dialog).getTitle());
        // Clicking the positive button must start the Wi-Fi settings action; idle first runs
        // anything the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.WIFI_SETTINGS", next(main).getAction());
    }

    @Test
    public void mainPageOpensEachScreenWithItsTitle() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Each row holds the page name, the expected activity's simple name and the expected
        // title; the capitalised PAGE_YJKT is expected to open OrderActivity like the others.
        String[][] pages = {{"page_qxkt", "OrderActivity", "空调清洗"}, {"page_wxkt", "OrderActivity", "空调维修"},
            {"page_jfkt", "OrderActivity", "空调加氟"}, {"page_azkt", "OrderActivity", "空调安装"},
            {"PAGE_YJKT", "OrderActivity", "空调移机"}, {"page_gdkt", "SericeActivity", "更多服务"},
            {"page_Huikt", "CardActivity", "会员中心"}, {"page_problemkt", "FaqActivity", "常见问题"},
            {"page_sevkt", "DescActivity", "服务说明"}};
        for (String[] page : pages) {
            bridge(main, "page_open", json("page_name", page[0]));
            Intent opened = next(main);
            assertEquals("com.ralronia.zxo2o." + page[1], opened.getComponent().getClassName());
            assertEquals(page[2], opened.getStringExtra("title"));
            // Each opening must also set the slide-in-from-right and slide-out-to-left transition
            // pair.
            assertEquals(R.anim.in_from_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.out_to_left, shadowOf(main).getPendingTransitionExitAnimationResourceId());
        }
        // A bad data-type still opens the page, with data-type 0; bad JSON opens nothing.
        bridge(main, "page_open", "{\"page_name\":\"page_qxkt\",\"data-type\":\"x\"}");
        assertEquals(0, next(main).getIntExtra("data-type", -1));
        bridge(main, "page_open", "page_qxkt");
        assertNull(next(main));
        // Moving the WebView away first shows that page_indexkt reloads the main page in place
        // rather than starting a screen.
        main.mWebView.loadUrl("about:blank");
        bridge(main, "page_open", json("page_name", "page_indexkt"));
        assertEquals(MAIN_PAGE, url(main));
        assertNull(next(main));
    }

    @Test
    public void backTwiceWithinTheWindowLeavesMain() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> "在按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        // 2.7 s after the first press the window is expected to have closed, so the second press
        // only shows the toast again and the third, right after it, finishes.
        Thread.sleep(2700);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse("the window had closed", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitFor(main::isFinishing);
    }

    @Test
    public void serviceListOpensOrdersAndGoesBack() throws Exception {
        SericeActivity list = start(SericeActivity.class, null);
        // Unlike the main page, this list sends lowercase page_yjkt and expects page_gdkt to open
        // OrderActivity, not SericeActivity.
        String[][] pages = {{"page_qxkt", "空调清洗"}, {"page_wxkt", "空调维修"}, {"page_jfkt", "空调加氟"},
            {"page_azkt", "空调安装"}, {"page_yjkt", "空调移机"}, {"page_gdkt", "更多服务"}};
        for (String[] page : pages) {
            bridge(list, "page_open", json("page_name", page[0]));
            Intent opened = next(list);
            assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(page[1], opened.getStringExtra("title"));
        }
        bridge(list, "click_but_back", "{}");
        assertTrue(list.isFinishing());
    }

    @Test
    public void resultScreensShowTheOrderOnceLoaded() throws Exception {
        // The expected script fixes both the key order and the spelling adderss, so all four
        // extras must come back in one binds argument.
        Intent order = new Intent().putExtra("sn_order", "ZX1").putExtra("sname", "空调清洗")
                .putExtra("e_time", "明天").putExtra("adderss", "东区 1号");
        for (Map.Entry<Class<? extends BaseHomeActivity>, String> screen
                : Map.of(SuccessActivity.class, "order", MsuccessActivity.class, "membership").entrySet()) {
            BaseActivity result = start(screen.getKey(), order);
            assertEquals("file:///android_asset/guis/" + screen.getValue() + "/success.html", url(result));
            finishLoading(result);
            assertEquals("binds({\"sn_order\":\"ZX1\",\"sname\":\"空调清洗\",\"e_time\":\"明天\",\"adderss\":\"东区 1号\"})",
                    lastJs(result));
            bridge(result, "click_but_back", "{}");
            assertTrue(result.isFinishing());
        }
    }

    @Test
    public void membershipCentreAppliesCallsAndGoesBack() throws Exception {
        CardActivity card = start(CardActivity.class, null);
        // Each bridge action is expected to finish CardActivity, so a new instance is started for
        // every case.
        bridge(card, "page_open", json("page_name", "card_supply"));
        Intent opened = next(card);
        assertEquals(MembershipActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("会员申请", opened.getStringExtra("title"));
        assertTrue(card.isFinishing());

        card = start(CardActivity.class, null);
        bridge(card, "page_open", json("page_name", "call_tel"));
        opened = next(card);
        // call_tel must start ACTION_CALL with the tel data string shown.
        assertEquals(Intent.ACTION_CALL, opened.getAction());
        assertEquals("tel://4000000000", opened.getDataString());
        assertTrue(card.isFinishing());

        card = start(CardActivity.class, null);
        bridge(card, "click_but_back", "{}");
        assertTrue(card.isFinishing());
    }

    @Test
    public void staticPagesShowAndGoBack() throws Exception {
        for (Map.Entry<Class<? extends BaseHomeActivity>, String> screen
                : Map.of(FaqActivity.class, "faq", DescActivity.class, "desc").entrySet()) {
            BaseActivity page = start(screen.getKey(), null);
            assertEquals("file:///android_asset/guis/" + screen.getValue() + "/index.html", url(page));
            // These pages must ignore page_open, so nothing starts, yet back still finishes them.
            bridge(page, "page_open", json("page_name", "page_qxkt"));
            assertNull(next(page));
            bridge(page, "click_but_back", "{}");
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void qxShowsTheMainPage() throws Exception {
        // QxActivity is expected to load the same page as MainActivity.
        assertEquals(MAIN_PAGE, url(start(QxActivity.class, null)));
    }

    @Test
    public void cachedTerminalListGoesToThePageOnceLoaded() throws Exception {
        // put writes into the same cache folder the screen reads, so the list exists before the
        // activity starts.
        HBCache.getInstance(RuntimeEnvironment.getApplication())
                .put(CacheKeys.DEVICE_TERMINAL_LIST, "{\"list\":[{\"sn\":\"GW1\"}]}".getBytes("UTF-8"));
        SericeActivity list = start(SericeActivity.class, null);
        // Nothing is sent before the load finishes; finishLoading must then deliver the cached
        // JSON text, as stored, to listDeviceTerminal.
        assertNull(lastJs(list));
        finishLoading(list);
        assertEquals("listDeviceTerminal({\"list\":[{\"sn\":\"GW1\"}]})", lastJs(list));
    }
}
