package com.batch.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.batch.android.AdActivity;
import com.batch.android.AdResources;
import com.batch.android.core.Logger;
import com.batch.android.modules.AdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract class for ad templates
 *
 */
public abstract class AdTemplate {

	/**
	 * The map that will contain all its ImageView and their associated bitmap to release memory on demand
	 */
	private Map<ImageView, Bitmap> imageBitmaps;

	/**
	 * View that will be released
	 */
	private List<WebView> webViews;

	/**
	 * Public constructor
	 */
	public AdTemplate() {
		// Identity-keyed map of each ImageView to the bitmap it shows, so releaseResources can
		// detach and recycle every bitmap this template loaded.
		imageBitmaps = new HashMap<ImageView, Bitmap>();

		// Every WebView made through createWebView lands here so releaseResources can detach it
		// from its parent.
		webViews = new ArrayList<WebView>();
	}

	/**
	 * Create a shadow for the bitmap of the given radius (the frame must be transparent)
	 */
	private Bitmap createShadow(Bitmap bitmap, int radius) {
		// A missing source bitmap gives no shadow. The caller then shows null.
		if (bitmap == null) {
			return null;
		}
		Bitmap result;
		{
			Paint alphaPaint = new Paint();
			alphaPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
			int[] offsetXY = new int[2];
			// With a blur mask, extractAlpha returns a larger alpha-only bitmap and writes a
			// negative offset into offsetXY: how far the blurred edge reaches past the source.
			Bitmap alpha = bitmap.extractAlpha(alphaPaint, offsetXY);
			// Negating the offset turns it into the padding needed on each side. For example, an
			// offset of (-12, -12) becomes 12, so a 100x80 source gives a 124x104 result.
			offsetXY[0] *= -1;
			offsetXY[1] *= -1;
			result = Bitmap.createBitmap(bitmap.getWidth() + offsetXY[0] * 2, bitmap.getHeight() + offsetXY[1] * 2,
					Bitmap.Config.ARGB_8888);
			// DENSITY_NONE stops the canvas and ImageView from rescaling the padded bitmap for
			// screen density.
			result.setDensity(Bitmap.DENSITY_NONE);
			Canvas tmpCanvas = new Canvas(result);
			Paint fillPaint = new Paint();
			fillPaint.setColor(Color.BLACK);
			// The blurred alpha is drawn first, tinted black by the paint, so the shadow sits
			// behind the source. The source is then drawn at the padding offset, centred over its
			// own blur.
			tmpCanvas.drawBitmap(alpha, 0, 0, fillPaint);
			tmpCanvas.drawBitmap(bitmap, offsetXY[0], offsetXY[1], new Paint());
			// The intermediate alpha bitmap is not returned, so it is recycled here. Only the
			// returned result needs a later release.
			alpha.recycle();
		}
		return result;
	}

	/**
	 * Set an {@link View.OnClickListener} to the given view with a delay
	 *
	 * @param view             the view to add a delay
	 * @param onClickListener  the listener
	 * @param ad               the ad that should be delayed
	 */
	protected static void setDelayedClickListener(final View view, final View.OnClickListener onClickListener, final Ad ad) {
		// The ad's tapDelay is capped at 2000 ms. For example, 5000 becomes 2000 and 300 stays
		// 300. Zero or a negative value attaches the listener at once.
		int tapDelay = Math.min(getTapDelay(ad), 2000); //maximum 2s
		if (tapDelay > 0) {
			// Until the delay ends, the view has no listener from this call, so early taps do
			// nothing. The listener is set once, on the view's UI thread.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setOnClickListener(onClickListener);
				}
			}, tapDelay);
		}
		else {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Disable the webview so that the interstitial can be entirely clickable
	 *
	 * @param webView the webview to disable
	 */
	protected static void disableWebView(WebView webView) {
		// Every input path is turned off so touches fall through to the clickable container behind
		// the WebView.
		webView.setFocusable(false);
		webView.setEnabled(false);
		webView.setFocusableInTouchMode(false);
		webView.setClickable(false);
		webView.setLongClickable(false);
	}

	/**
	 * Tell whether the interstitial should be entirely clickable
	 *
	 * @param ad The ad that is currently displayed
	 * @return true if interstitials are entirely clickable
	 */
	protected static boolean isGlobalHitbox(Ad ad) {
		// Defaults to false when the key is absent, JSON null, not a boolean, or when reading the
		// parameters throws.
		boolean entirelyClickable = false;
		try {
			JSONObject parameters = ad.getParameters();
			if (parameters.has("globalHitbox") && !parameters.isNull("globalHitbox")) {
				entirelyClickable = parameters.getBoolean("globalHitbox");
			}
		}
		catch (Exception e) {
			Logger.error("Error while getting ad unit entirely clickable param", e);
		}
		return entirelyClickable;
	}

	/**
	 * Reads the optional "tapDelay" parameter in milliseconds. It returns 0 when absent, null or
	 * unreadable, which means no delay.
	 */
	private static int getTapDelay(Ad ad) {
		int tapDelay = 0;
		try {
			JSONObject parameters = ad.getParameters();
			if (parameters.has("tapDelay") && !parameters.isNull("tapDelay")) {
				tapDelay = parameters.getInt("tapDelay");
			}
		} catch (Exception e) {
			Logger.error("Error while getting CTA delay", e);
		}
		return tapDelay;
	}

	/**
	 * Create the listener that will close the ad when clicking
	 *
	 * @param activity the current activity displaying the ad
	 * @param ad       the ad
	 * @param trackingId tracking ID associated with the call to close
	 * @return an onClickListener that close the ad
	 */
	protected static View.OnClickListener createCloseListener(final AdActivity activity, final Ad ad,
			final String trackingId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad is reported as paused with this tracking ID before the activity closes.
				AdsManager.getInstance().onAdPaused(ad, trackingId);
				activity.closeAd();
			}
		};
	}

	/**
	 * Create the listener that will close the ad and open the call to action when clicking
	 *
	 * @param activity the current activity displaying the ad
	 * @param ad       the ad
	 * @param trackingId tracking ID associated with the call to action
	 * @return an onClickListener that close the ad and open the call to action
	 */
	protected static View.OnClickListener createCtaListener(final AdActivity activity, final Ad ad,
			final String trackingId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is recorded before the click URL is built and the activity is
				// closed.
				AdsManager.getInstance().onAdClicked(ad, trackingId);
				//open CTA
				Intent ctaIntent = new Intent(Intent.ACTION_VIEW);
				ctaIntent.setData(AdsManager.getInstance().buildClickUrl(ad, trackingId));
				// The ad closes before the view intent starts, so the call-to-action target opens
				// in place of the interstitial.
				activity.closeAd();
				activity.startActivity(ctaIntent);
			}
		};
	}

	/**
	 * Create a webview and add it to the list of webview that will be released
	 *
	 * @param activity the activity
	 * @return a webview
	 */
	protected WebView createWebView(AdActivity activity) {
		// Uses the application context rather than the activity. The WebView is registered for
		// removal in releaseResources.
		WebView webView = new WebView(activity.getApplicationContext());
		webViews.add(webView);
		return webView;
	}


	/**
	 * Return the star ImageView of the given layout
	 */
	protected abstract ImageView getStarView(AdActivity adActivity, double starIndex);

	/**
	 * Show the given bitmap into the ImageView
	 */
	protected void showImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// Recording the pair lets releaseResources recycle the bitmap later. A null bitmap is also
		// stored and skipped at release.
		imageBitmaps.put(imageView, bitmap);
	}

	/**
	 * Get the bitmap associated with the ad for the given key
	 */
	protected void loadImage(ImageView imageView, Ad ad, Activity activity, String key) {
		// Radius 0 means no shadow is made and the cached bitmap is shown as is.
		loadImageWithBlur(imageView, ad, activity, key, 0);
	}

	/**
	 * Get the bitmap associated with the ad for the given key and blur it
	 */
	protected void loadImageWithBlur(ImageView imageView, Ad ad, Activity activity, String key, int radius) {
		Bitmap bmp = ResourceCache.readCachedBitmap(activity.getApplicationContext(), key, ad);
		// The shadow is only built for a positive radius and a loaded bitmap.
		if (bmp != null && radius > 0) {
			Bitmap shadowBmp = createShadow(bmp, radius);
			// The unshadowed source is recycled right away, so only the shadow copy is shown and
			// tracked.
			bmp.recycle();
			bmp = shadowBmp;
		}
		showImage(imageView, bmp);
	}

	/**
	 * Bind ad to its content
	 *
	 * @param ad       the ad
	 * @param activity the current activity displaying the ad
	 * @param trackingId tracking ID associated with the call to close
	 */
	public abstract void bindContent(AdActivity activity, Ad ad, String trackingId);

	/**
	 * Set the rating by filling the five star views
	 */
	protected void setRating(AdActivity activity, double rating) {
		// Star indices run 1 to 5. For example, a rating of 3.5 gives stars 1–3 full, star 4 half
		// and star 5 empty. A rating of 0 gives all five empty.
		for (double starIndex = 1; starIndex < 6; starIndex++) {
			ImageView star = getStarView(activity, starIndex);
			if (rating >= starIndex) {
				star.setImageResource(AdResources.drawable.ba_star_full);
			}
			else if (rating < starIndex && rating > (starIndex - 1)) {
				star.setImageResource(AdResources.drawable.ba_star_half);
			}
			else {
				star.setImageResource(AdResources.drawable.ba_star_empty);
			}
		}
	}

	/**
	 * Release the resources
	 *
	 * @param activity  the current activity displaying the ad
	 * @param ad        the ad
	 * @param trackingId tracking ID associated with the active ad resources
	 */
	public void releaseResources(AdActivity activity, Ad ad, String trackingId) {
		if (imageBitmaps != null) {
			for (ImageView  imageView : imageBitmaps.keySet()) {
				// The drawable is cleared before recycling so the view never draws a recycled
				// bitmap.
				imageView.setImageDrawable(null);
				Bitmap bitmap = imageBitmaps.get(imageView);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			// Clearing the map makes a second release call a no-op for bitmaps.
			imageBitmaps.clear();
		}
		if (webViews != null) {
			for (WebView webView : webViews) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				// Each tracked WebView is expected to have been added to a ViewGroup before
				// release.
				parent.removeView(webView);
			}
			webViews.clear();
		}
	}
}
