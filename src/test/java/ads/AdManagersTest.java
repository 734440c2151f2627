/*
 * Drives the app-open, interstitial and native ad managers in a Robolectric activity while no ad
 * is filled. It checks that each manager refuses to show an ad or build a view, and it checks
 * which callbacks fire. Loads complete on the main looper, so each step idles the looper before it
 * reads the recorded events.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.belritro.recipe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With the stand-in's default "no fill", every manager refuses and reports as its code says. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * The interstitial callback is held statically, so leaving it set would feed events into later
     * tests.
     */
    @After
    public void reset() {
        InterstitialAdManager.setCallback(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullScreenAdsAreNotShownWithoutFill() {
        AppOpenAdManager appOpen = AppOpenAdManager.getInstance();
        AppOpenAdManager.AppOpenAdCallback callback = new AppOpenAdManager.AppOpenAdCallback() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        };
        // A null activity is refused, and so is a real one while no ad is available.
        assertFalse(appOpen.showAd(null, callback));
        assertFalse(appOpen.showAd(activity, callback));
        idle();
        assertFalse(appOpen.isAvailable());
        assertFalse(appOpen.showAd(activity, callback));

        InterstitialAdManager.setCallback(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onShown() {
                events.add("interstitial shown");
            }

            @Override
            public void onLoadFailed() {
                events.add("failed");
            }
        });
        // The first run loads nothing; later runs load and hear "no fill".
        assertFalse(InterstitialAdManager.loadUnlessFirstRun());
        idle();
        // The list being empty here also proves the app-open callback, which shares this list,
        // fired neither shown nor dismissed.
        assertTrue(events.isEmpty());
        assertTrue(InterstitialAdManager.loadUnlessFirstRun());
        idle();
        assertEquals(List.of("failed"), events);
        assertFalse(InterstitialAdManager.isLoaded());
        // The refused show is followed by one more failure report, which gives two entries below.
        assertFalse(InterstitialAdManager.showInterstitial());
        idle();
        assertEquals(List.of("failed", "failed"), events);
    }

    @Test
    public void nativeAdsGiveNoViewWithoutFill() {
        NativeAdManager manager = NativeAdManager.getInstance();
        manager.clearAd();
        manager.loadAd();
        idle();
        assertNull(manager.createAdView(LayoutInflater.from(activity)));

        List<View> views = new ArrayList<>();
        NativeTemplateLoader loader = new NativeTemplateLoader(activity, "small_template");
        // True only says the request started; the view consumer is not called without a fill.
        assertTrue(loader.requestNativeAd("unit", views::add));
        idle();
        assertTrue(views.isEmpty());
        // Without a loaded ad no template view is built, even when a null parent is passed.
        assertNull(loader.createTemplateView(null, R.color.white));
    }
}
