/*
 * Drives the launcher screen through Robolectric while a local ad service process, started from
 * the shared ads file, answers ad requests. Before each test, both static ad caches are reset, so
 * ads cached by an earlier test can't hide a fetch. After each test, the process is stopped. One
 * test follows Start through to the text and interstitial screens. The other follows Back through
 * the exit screen's Yes until the launcher finishes.
 */
package mineren.giftextmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mineren.gif.textmaker.R;

/**
 * The app as its launcher starts it, with the ad service stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTextTest {

    private AdServiceProcess adService;

    @Before
    public void setUp() throws Exception {
        ActivityStartText.AdData.setArrAdDataExit(new ArrayList<>());
        ActivityStartText.AdData.setArrAdDataInterstitial(new ArrayList<>());
        adService = new AdServiceProcess("stubs/ads.json");
    }

    @After
    public void tearDown() throws Exception {
        adService.stop();
    }

    private ActivityStartText launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry really is this screen before building it with
        // that same intent.
        assertEquals(ActivityStartText.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityStartText.class, launcher).setup().get();
    }

    @Test
    public void startOpensTextScreenThenInterstitialWithTheStandInsAds() {
        ActivityStartText start = launch();
        start.findViewById(R.id.btn_start).performClick();

        // The last one started, on top, comes first.
        Intent interstitial = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityAdViewInterstitialText.class.getName(), interstitial.getComponent().getClassName());
        assertEquals("Start_Press", interstitial.getStringExtra("Key_Press"));
        Intent text = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMainText.class.getName(), text.getComponent().getClassName());

        ActivityMainText mainText = Robolectric.buildActivity(ActivityMainText.class, text).setup().get();
        ViewGroup content = mainText.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);

        ActivityAdViewInterstitialText ad =
                Robolectric.buildActivity(ActivityAdViewInterstitialText.class, interstitial).setup().get();
        RecyclerView grid = ad.findViewById(R.id.ad_inter_recycle_view);
        // The adapter arrives later than the screen's setup, so the main looper is run until it
        // appears.
        AdServiceProcess.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        // AdService prints one such line per interstitial request, with the count left after
        // dropping this app's own ad. So this checks that exactly one request was made and that it
        // yielded two ads.
        assertEquals(1, adService.count("interstitial ads for mineren.gif.textmaker: 2"));
    }

    @Test
    public void backOpensExitScreenWhoseYesClosesTheApp() {
        ActivityStartText start = launch();
        start.onBackPressed();

        Intent exit = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityAdViewExitText.class.getName(), exit.getComponent().getClassName());
        // Opening the exit screen must not finish the launcher by itself.
        assertFalse(start.isFinishing());

        ActivityAdViewExitText exitScreen = Robolectric.buildActivity(ActivityAdViewExitText.class, exit).setup().get();
        exitScreen.findViewById(R.id.btnyes).performClick();
        // The finish comes through the close broadcast, so the looper is run until it is delivered
        // instead of asserting at once.
        AdServiceProcess.waitFor(start::isFinishing);
        assertTrue(exitScreen.isFinishing());
    }
}
