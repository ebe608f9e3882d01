package com.ralronia.zxo2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralronia.zxo2o.constant.CacheKeys;
import com.ralronia.zxo2o.utils.BridgeWebview;
import com.ralronia.zxo2o.utils.Config;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts screens as Android does and drives them as their pages and the WebView would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String MAIN_PAGE = "file:///android_asset/guis/main/index.html";

    /** A new start of the app: nothing in memory. */
    @Before
    public void resetState() {
        Config.USER_NAME = "";
        Config.Access_key = "";
        Config.Is_Login = false;
        Config.Is_Network_Connect = false;
        Config.Is_Socket_Connect = false;
        Config.Network_Type = Config.NetworkType.NONE;
        Config.WIFI_IP = "";
        // As in the app, the cache keys are fixed before a login sets USER_NAME.
        assertEquals("_user_pass", CacheKeys.USER_PASS);
    }

    /** Creates and resumes a screen; the page it loads must be in the packaged assets. */
    static <T extends BaseActivity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activity.getAssets().open(url(activity).replace("file:///android_asset/", "")).close();
        return activity;
    }

    static String url(BaseActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /** The page has loaded: the WebView tells its client, and what that posts runs. */
    static void finishLoading(BaseActivity activity) {
        WebView view = activity.mWebView;
        shadowOf(view).getWebViewClient().onPageFinished(view, url(activity));
        idle();
    }

    /** The page's script calls window.bridge.bridge_call(fun, data). */
    static void bridge(BaseActivity activity, String fun, String data) throws Exception {
        Object bridge = shadowOf(activity.mWebView).getJavascriptInterface(BridgeWebview.BRIDGE_NAME);
        Method call = bridge.getClass().getMethod("bridge_call", String.class, String.class);
        assertNotNull(call.getAnnotation(JavascriptInterface.class));
        call.invoke(bridge, fun, data);
    }

    static String lastJs(BaseActivity activity) {
        return shadowOf(activity.mWebView).getLastEvaluatedJavascript();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for other threads (HTTP, sockets), running what they post to the UI. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static String json(String... fields) throws Exception {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            obj.put(fields[i], fields[i + 1]);
        }
        return obj.toString();
    }
}
