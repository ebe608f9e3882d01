/*
 * Boots the app under Robolectric from the package's launch intent and prints what a user would
 * land on, asserting nothing. It resolves the launcher's activity class by name, creates and
 * resumes it, fires the page-finished callback on its WebView, then runs the main looper for about
 * 3 s so background work can post back. The report covers the page title read from the packaged
 * asset, action bar visibility, the network, login and socket flags in Config, any alert dialog,
 * selected log tags and the last toast.
 */
package com.ralronia.zxo2o;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.ralronia.zxo2o.utils.Config;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android's launcher does, with Robolectric as the host:
 * mvn -q test -Dtest=AppLauncher. Not a test; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = launch.getComponent().getClassName();
        System.out.println("launcher entry: " + name);
        // asSubclass fails at once with ClassCastException if the launcher entry is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        WebView page = activity.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // An automatic login, when credentials are stored and the API answers, takes a moment.
        for (int i = 0; i < 30; i++) {
            // Each of the 30 rounds runs what the main looper has queued, then sleeps 100 ms,
            // about 3 s in all.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        try (InputStream html = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
            String text = new Scanner(html, "UTF-8").useDelimiter("\\A").next();
            // The (?s) flag lets the dot cross line breaks, so a match reduces the whole file to
            // its title text; with no title tag the full page text prints.
            System.out.println("page: " + url + " \"" + text.replaceAll("(?s).*<title>(.*?)</title>.*", "$1") + "\"");
        }
        boolean bar = ((AppCompatActivity) activity).getSupportActionBar().isShowing();
        System.out.println("resumed: " + activity.getLocalClassName() + ", action bar " + (bar ? "shown" : "hidden"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("network: " + (Config.Is_Network_Connect ? "connected" : "offline")
                + (dialog == null ? "" : ", dialog \"" + shadowOf(dialog).getTitle() + "\" shown"));
        System.out.println("logged in: " + Config.Is_Login + (Config.Is_Login ? " as " + Config.USER_NAME : ""));
        System.out.println("gateway socket connected: " + Config.Is_Socket_Connect);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.matches("SdkEntry|BaseHomeActivity|MainActivity|SHSocket")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
