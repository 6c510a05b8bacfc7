/*
 * Exercises the exit and interstitial ad screens through Robolectric, with AsyncTask work parked
 * on a paused executor so each test decides when fetches run. Tests that need ads start the local
 * ad service process, and its printed lines show which requests and clicks reached it. Tests that
 * don't start it expect the screens to get no ads. The helpers give the usual order: open builds
 * and lays out a screen, runBackground releases parked work, and grid waits for cells.
 */
package mineren.giftextmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mineren.gif.textmaker.R;

/**
 * The exit and interstitial screens: ad grids, ad taps, the privacy link and leaving the screens.
 * Background tasks run only when a test runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Installed in setUp as the AsyncTask executor, so tasks queue here until runBackground runs
     * them.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private AdServiceProcess adService;

    @Before
    public void setUp() throws Exception {
        // Picasso keeps one instance per process, bound to the test that made it: each test gets its own.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        ActivityStartText.AdData.setArrAdDataExit(new ArrayList<>());
        ActivityStartText.AdData.setArrAdDataInterstitial(new ArrayList<>());
        // Must be in place before any screen is built, or its fetch would not be parked here.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() throws Exception {
        // shutdownNow drops tasks no test ran. The service may be null because several tests never
        // start it.
        executor.shutdownNow();
        if (adService != null) {
            adService.stop();
        }
    }

    private static <T extends Activity> T open(Class<T> type, String keyPress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Key_Press", keyPress);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // As on a device, the screen is laid out before a fetch can bring its ads.
        AdServiceProcess.waitFor(() -> screen.getWindow().getDecorView().isLaidOut());
        return screen;
    }

    /** Runs the pending background work, then its results on the main thread. */
    private void runBackground() {
        executor.runAll();
        // Finished tasks hand their results to the main looper, so it is idled after the executor
        // to apply them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cacheOneExitAd() {
        ActivityStartText.AdData ad = new ActivityStartText.AdData();
        ad.setApp_name("Photo Frames");
        ad.setPackage_name("demo.studio.photoframes");
        // Put straight into the exit cache with no service involved; the tests that use it expect
        // the exit screen to show cached ads without a fetch.
        ad.setApp_icon("http://adservice.example/icons/red.png");
        ActivityStartText.AdData.getArrAdDataExit().add(ad);
    }

    private static RecyclerView grid(Activity activity, int id) {
        RecyclerView grid = activity.findViewById(id);
        // Waits for a laid-out cell, not just an adapter, because callers click or inspect child
        // views.
        AdServiceProcess.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void exitGridFillsFromServiceThenComesFromCache() throws Exception {
        adService = new AdServiceProcess("stubs/ads.json");
        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        // Releases the exit list request; AdService answers with every listed ad except one whose
        // package is this app's.
        runBackground();

        RecyclerView grid = grid(exit, R.id.ad_exit_recycle_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        AdViewHolderView first = (AdViewHolderView) grid.findViewHolderForAdapterPosition(0);
        assertEquals("Photo Frames", first.appname.getText().toString());
        AdServiceProcess.waitFor(() -> first.appicon.getDrawable() != null);

        // A second exit screen must show the three ads at once, from the static cache. Running
        // background work afterwards must not cause a second request, so the printed line still
        // appears once.
        ActivityAdViewExitText again = open(ActivityAdViewExitText.class, null);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.ad_exit_recycle_view)).getAdapter().getItemCount());
        runBackground();
        assertEquals(1, adService.count("exit ads for mineren.gif.textmaker: 3"));
    }

    @Test
    public void tapOnAdCountsTheClickAndOpensTheMarket() throws Exception {
        adService = new AdServiceProcess("stubs/ads.json");
        // Each tap should open the market page and post one click, and the adtype differs per
        // screen: 2 for exit, 3 for interstitial.
        tapFirstAd(open(ActivityAdViewExitText.class, null), R.id.ad_exit_recycle_view, "demo.studio.photoframes", "2");
        tapFirstAd(open(ActivityAdViewInterstitialText.class, "Start_Press"), R.id.ad_inter_recycle_view,
                "demo.studio.videocutter", "3");
    }

    private void tapFirstAd(Activity screen, int gridId, String packageName, String adtype) {
        runBackground();
        grid(screen, gridId).getChildAt(0).performClick();
        assertEquals("market://details?id=" + packageName, shadowOf(screen).getNextStartedActivity().getDataString());
        // The click report is itself background work, so it reaches the service only once the
        // executor runs again.
        runBackground();
        // AdService keys clicks by package and adtype, so the trailing 1 means this was the first
        // such click in this process.
        adService.awaitLine("click " + packageName + " adtype " + adtype + " from mineren.gif.textmaker: 1");
    }

    @Test
    public void tapOpensWebStorePageWhenNothingHandlesMarket() {
        // With activity checks on, Robolectric makes startActivity fail for intents nothing
        // resolves. The market intent therefore fails, and only the http intent, matched by the
        // browser filter registered below, can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("demo.browser", "demo.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        cacheOneExitAd();

        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        grid(exit, R.id.ad_exit_recycle_view).getChildAt(0).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=demo.studio.photoframes",
                shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyTextOpensThePolicyPage() {
        cacheOneExitAd();
        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        TextView privacy = exit.findViewById(R.id.txt_exit_privacy);
        // The privacy text must carry a URL span with the policy address. Clicking it is then
        // expected to open ActivityPrivacyPolicy rather than a browser.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(MineRen_Const.PRIVACY_POLICY2, links[0].getURL());
        privacy.performClick();

        Intent policy = shadowOf(exit).getNextStartedActivity();
        assertEquals(ActivityPrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        ActivityPrivacyPolicy page = Robolectric.buildActivity(ActivityPrivacyPolicy.class, policy).setup().get();
        // ActivityPrivacyPolicy sets the WebView itself as the content view, so it is the content
        // frame's only child.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MineRen_Const.PRIVACY_POLICY2, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void interstitialCloseAndBackGoHomeOnlyForHomePress() {
        for (boolean back : new boolean[]{false, true}) {
            ActivityAdViewInterstitialText home = open(ActivityAdViewInterstitialText.class, "Home_Press");
            ActivityAdViewInterstitialText other = open(ActivityAdViewInterstitialText.class, "Start_Press");
            if (back) {
                home.onBackPressed();
                other.onBackPressed();
            } else {
                home.findViewById(R.id.lin_ad_back).performClick();
                other.findViewById(R.id.lin_ad_back).performClick();
            }
            // Both ways out must behave alike. The "Home_Press" screen starts the launcher with
            // CLEAR_TOP and stays open. The other screen just finishes and starts nothing.
            Intent start = shadowOf(home).getNextStartedActivity();
            assertEquals(ActivityStartText.class.getName(), start.getComponent().getClassName());
            assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertFalse(home.isFinishing());
            assertTrue(other.isFinishing());
            assertNull(shadowOf(other).getNextStartedActivity());
        }
    }

    @Test
    public void exitNoFinishesAndBackIsIgnored() {
        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        // The screen stays up after Back, so only its buttons can leave it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnno).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void serviceDownLeavesNoGridWhileTheButtonsWork() {
        // No service is started here, so both fetches are expected to fail.
        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        ActivityAdViewInterstitialText inter = open(ActivityAdViewInterstitialText.class, "Start_Press");
        runBackground();

        // A failed fetch must leave each grid without any adapter, yet Yes and the close button
        // must still finish the screens.
        assertNull(((RecyclerView) exit.findViewById(R.id.ad_exit_recycle_view)).getAdapter());
        assertNull(((RecyclerView) inter.findViewById(R.id.ad_inter_recycle_view)).getAdapter());
        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(exit.isFinishing());
        inter.findViewById(R.id.lin_ad_back).performClick();
        assertTrue(inter.isFinishing());
    }

    @Test
    public void malformedEntryKeepsEarlierAdsAndSuccessZeroShowsNone() throws Exception {
        adService = new AdServiceProcess("src/test/resources/ads-faulty.json");
        ActivityAdViewExitText exit = open(ActivityAdViewExitText.class, null);
        ActivityAdViewInterstitialText inter = open(ActivityAdViewInterstitialText.class, "Start_Press");
        runBackground();

        RecyclerView grid = exit.findViewById(R.id.ad_exit_recycle_view);
        assertNotNull(grid.getAdapter());
        // The one exit ad before the malformed entry must still be shown, not dropped along with
        // the rest.
        assertEquals(1, grid.getAdapter().getItemCount());
        // AdService answers {"success":0} and prints 0 when the filtered list is empty. After that
        // line appears, the interstitial grid must still have no adapter.
        adService.awaitLine("interstitial ads for mineren.gif.textmaker: 0");
        assertNull(((RecyclerView) inter.findViewById(R.id.ad_inter_recycle_view)).getAdapter());
    }
}
