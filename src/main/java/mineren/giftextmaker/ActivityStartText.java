/*
 * Runs the launcher screen and holds the process-wide ad cache. Start opens the text screen and
 * then the interstitial ad screen, so the ad sits on top. Back opens the exit screen instead of
 * leaving. This screen finishes when an "ACTION_CLOSE" broadcast arrives; the receiver for it is
 * registered in onCreate and removed in onDestroy. AdData holds one ad's name, package and icon
 * address, and its two static lists are shared by any code in the process that reads or replaces
 * them.
 */
package mineren.giftextmaker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import mineren.gif.textmaker.R;

/**
 * Launcher screen. Start opens the text screen with the interstitial over it; Back opens the exit
 * confirmation, whose "ACTION_CLOSE" broadcast finishes this screen.
 */
public class ActivityStartText extends Activity {

    /**
     * Holds no state of its own; the tests expect it to fire after Yes on the exit screen.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_text);
        // Paired with the unregister in onDestroy; Android throws when unregistering a receiver
        // that was never registered, so the two must stay matched.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"));

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text screen is started first and the interstitial second, so the
                // interstitial lands on top. The interstitial reads the "Start_Press" extra, and
                // AdScreensTest expects it to simply finish for that value.
                startActivity(new Intent(ActivityStartText.this, ActivityMainText.class));
                Intent intent = new Intent(ActivityStartText.this, ActivityAdViewInterstitialText.class);
                intent.putExtra("Key_Press", "Start_Press");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default, so Back never finishes this screen directly.
        startActivity(new Intent(this, ActivityAdViewExitText.class));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * One ad as the ad service lists it. The two shared lists cache the exit and interstitial ads
     * for the whole process.
     */
    public static class AdData {
        /**
         * Static, so the cache outlives every screen until the process ends. The setters swap the
         * list object itself, so a caller still holding a list from an earlier getter keeps the
         * old one.
         */
        private static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();
        private static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<AdData>();

        private String app_name;
        private String package_name;
        private String app_icon;

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }

        public static ArrayList<AdData> getArrAdDataInterstitial() {
            return arrAdDataInterstitial;
        }

        public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdDataInterstitial) {
            AdData.arrAdDataInterstitial = arrAdDataInterstitial;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
