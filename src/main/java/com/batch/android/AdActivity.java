/*
 * Shows one ad full screen from the Ad and placement passed in the intent extras "ba_ad" and
 * "ba_placement". It locks the screen to its current orientation, inflates the layout chosen by
 * the ad's layout id, binds a presenter to it and tracks an impression. A static AtomicBoolean
 * lets only one instance display at a time, and each path that ends a display clears it again.
 * When the system rebuilds the activity from the state written by onSaveInstanceState, the ad is
 * not shown again: the pause and dismissal are reported and the activity finishes.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.batch.android.ad.Ad;
import com.batch.android.ad.AdLayout;
import com.batch.android.ad.AdTemplate;
import com.batch.android.core.Logger;
import com.batch.android.modules.AdsManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The AdActivity is the {@code Activity} used by the Batch SDK to display ads.
 */
public final class AdActivity extends Activity
{
    /**
     * The ad being displayed.
     */
    private Ad ad;

    /**
     * The ad placement identifier.
     */
    private String placement;

    /**
     * The presenter used to render the ad content
     */
    private com.batch.android.ad.AdTemplate presenter;

    /**
     * Boolean used to block multiple AdActivity starts
     */
    private static AtomicBoolean alreadyShown = new AtomicBoolean(false);

    /**
     * Reports a pause and then a dismissal to AdsManager, and clears the shared guard before super
     * finishes the activity so that a later ad can open.
     */
    @Override
    public void onBackPressed()
    {
        AdsManager.getInstance().onAdPaused(ad, placement);
        AdsManager.getInstance().onAdDismissed(ad, placement);
        alreadyShown.set(false);
        super.onBackPressed();
    }

    /**
     * Clears the static guard before finishing. The duplicate-start path in onCreate calls
     * finish() directly instead, because there the guard belongs to the instance that is still
     * showing.
     */
    private void finishAndReset()
    {
        alreadyShown.set(false);
        finish();
    }

    /**
     * Closes the ad, notifying its dismissal
     */
    public void closeAd()
    {
        // Reports the dismissal first, then clears the guard and finishes. onCreate uses this for
        // a rebuilt instance.
        AdsManager.getInstance().onAdDismissed(ad, placement);
        finishAndReset();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The "activityRecreation" key is only written by onSaveInstanceState, so its presence
        // means this instance is being rebuilt from saved state rather than started fresh.
        if (savedInstanceState != null && savedInstanceState.getBoolean("activityRecreation", false)) {
            try {
                ad = (Ad) savedInstanceState.getSerializable("savedAd");
                // Missing saved data is turned into an exception so that it falls into the catch
                // below, which finishes without sending any AdsManager event.
                if (ad == null) {
                    throw new NullPointerException("Ad is null");
                }
                placement = savedInstanceState.getString("savedPlacement");
                if (placement == null) {
                    throw new NullPointerException("Placement is null");
                }                

                // The activity was recreated: notify the pause, then close the ad
                AdsManager.getInstance().onAdPaused(ad, placement);
                closeAd();
            }
            catch (Exception e) {
                Logger.error("Error while finishing ad display after activity recreation", e);
                // The guard is still cleared here, so a failed recovery does not block later ads.
                finishAndReset();
            }
        }
        else {
            // compareAndSet claims the guard atomically. If another instance already holds it,
            // this one reports the intent's ad through onAdClicked, ignoring any error, and exits
            // without clearing the guard.
            if (!alreadyShown.compareAndSet(false, true)) {
                try {
                    AdsManager.getInstance().onAdClicked((Ad) getIntent().getSerializableExtra("ba_ad"), getIntent().getStringExtra("ba_placement"));
                }
                catch (Exception e) {
                    // Do nothing
                }

                Logger.debug("AdActivity already shown, aborting");
                Logger.errorDev(false, "Batch.Ads.display : a runtime error ocurred during ad display, please report it.");
                finish();
                return;
            }

            // The requested orientation is set to the one the screen has now. Mapping the Surface
            // rotation to an ActivityInfo constant depends on whether the device's natural
            // orientation is portrait or landscape.
            WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            Configuration config = getResources().getConfiguration();
            int rotation = windowManager.getDefaultDisplay().getRotation();

            // Landscape at rotation 0 or 180, or portrait at 90 or 270, means the natural
            // orientation is landscape. For example, on such a device ROTATION_90 maps to
            // REVERSE_PORTRAIT.
            if (((config.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) || (config.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)))) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
            else {
                // The natural orientation is portrait. For example, ROTATION_90 maps to LANDSCAPE
                // and ROTATION_270 maps to REVERSE_LANDSCAPE.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    default:
                        break;
                }
            }

            // Any error in this block is caught. For example, a null "ba_ad" extra makes
            // getLayoutId throw. The catch reports onAdClicked for whatever was read, then clears
            // the guard and finishes.
            try {
                ad = (Ad) getIntent().getSerializableExtra("ba_ad");
                AdLayout layoutBuilder = AdLayout.fromName(ad.getLayoutId());
                placement = getIntent().getStringExtra("ba_placement");

                // The layout resource is set on this activity before the presenter is created and
                // bound with it.
                setContentView(layoutBuilder.getResId());
                presenter = layoutBuilder.createBuilder();
                presenter.bindContent(this, ad, placement);

                // This is reached only after bindContent returns normally, so a failed render
                // records no impression.
                AdsManager.getInstance().trackImpression(ad, placement);
            }
            catch (Exception e) {
                Logger.error("Error while creating Ad activity", e);
                AdsManager.getInstance().onAdClicked(ad, placement);
                finishAndReset();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Errors from releaseResources are only logged. The finally block still drops the
        // references and always calls super.onDestroy, which Android requires.
        try {
            if (presenter != null) {
                presenter.releaseResources(this, ad, placement);
            }
        }
        catch (Exception e) {
            Logger.error("Error while destroying AdActivity", e);
        }
        finally {
            ad = null;
            placement = null;
            presenter = null;

            super.onDestroy();
        }
    }

    /**
     * Stores the marker, the ad and the placement that onCreate reads back to close the ad on a
     * rebuild. The placement is a String, so getString can read it after putSerializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("activityRecreation", true);
        outState.putSerializable("savedAd", ad);
        outState.putSerializable("savedPlacement", placement);
    }
}
