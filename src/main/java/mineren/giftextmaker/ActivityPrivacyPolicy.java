/*
 * Fills the whole screen with a WebView built in code, with no layout resource, and loads the
 * privacy policy address into it.
 */
package mineren.giftextmaker;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page at MineRen_Const.PRIVACY_POLICY2.
 */
public class ActivityPrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(MineRen_Const.PRIVACY_POLICY2);
    }
}
