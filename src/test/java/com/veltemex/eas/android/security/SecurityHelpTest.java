/*
 * Checks that tapping the help area on the Security page opens a SecurityHelpFragment dialog whose
 * WebView loads HelpFragment.SECURITY_HELP. It then checks that the same URL answers over HTTPS
 * with the security help markup. The test resets CloudStandIn, waits for the dialog's view to
 * exist, and then searches that view tree with findWebView to reach the web view's shadow.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.dialog;
import static com.veltemex.eas.android.security.Security.onPage;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.fragment.HelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** The help button shows the stand-in's help page. */
@RunWith(AppTestRunner.class)
public class SecurityHelpTest {

    @Test
    public void theHelpButtonShowsTheSecurityHelpPage() throws Exception {
        CloudStandIn.reset();
        MainActivity main = openSecurityPage();

        onPage(main, R.id.help_container).performClick();
        // The dialog is added some time after the click, so the test polls for both the fragment
        // and its view; without the second check, getView could return null and the cast below
        // would fail.
        Security.until(() -> dialog(main, "SecurityHelpFragment") != null && dialog(main, "SecurityHelpFragment").getView() != null);
        WebView web = findWebView((ViewGroup) dialog(main, "SecurityHelpFragment").getView());
        // Robolectric's shadow records the URL passed to the web view instead of rendering it, so
        // this compares strings only.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(HelpFragment.SECURITY_HELP, url);

        // The page the web view loads is served by the stand-in.
        HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
        // The cast to HttpsURLConnection throws ClassCastException if the help constant is not an
        // https URL.
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>Security</h3>"));
        }
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, so a match inside
     * an earlier nested group wins over later siblings; returns null when the tree holds none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
