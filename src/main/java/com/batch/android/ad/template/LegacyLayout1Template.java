/*
 * Fills the screenshot ad layout. It has a close button, up to five screenshot pages in a pager,
 * an icon, a subtitle shown as given, a title, an HTML message in a WebView, and a call-to-action
 * button. bindContent reads each value from the ad's parameters JSON. It uses the base class to
 * load cached bitmaps, register the WebView and delay the click listeners, which releaseResources
 * frees later. The pager adapter and the page listener share one local list of screenshot views.
 * pagerContainer is kept so the page listener can be detached on release.
 */
package com.batch.android.ad.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.AdActivity;
import com.batch.android.AdResources;
import com.batch.android.ad.Ad;
import com.batch.android.ad.AdTemplate;
import com.batch.android.view.PagerContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layout with a close button, a pager container for screenshots,
 * an icon, category/title, a message and a call to action
 *
 */
public class LegacyLayout1Template extends AdTemplate {

	/**
	 * The pager container
	 */
	private PagerContainer pagerContainer;

	/**
	 * Constructor
	 */
	public LegacyLayout1Template() {
	}

	/**
	 * Create  a screenshot
	 *
	 * @param ad       the ad
	 * @param activity the activity
	 * @param key      the resource cache key
	 * @return an ImageView with the given bitmap
	 */
	private ImageView createScreenshotView(Ad ad, Activity activity, String key) {
		// The bitmap is loaded now, which records it in the base class so it is recycled on
		// release.
		ImageView iv = new ImageView(activity);
		loadImage(iv, ad, activity, key);
		return iv;
	}

	/**
	 * Covers the int form of ImageView.setAlpha, which is used for older platforms below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void bindContent(final AdActivity activity, final Ad ad, final String trackingId) {

		//close button
		setDelayedClickListener((Button) activity.findViewById(AdResources.id.layout1closeButton),
				createCloseListener(activity, ad, trackingId), ad);

		//layout
		final List<ImageView> screenshots = new ArrayList<ImageView>();
		// The keys icon, subtitle, title, message and callToAction must exist. Otherwise getString
		// throws JSONException, rethrown as a RuntimeException before the pager is configured.
		// Screenshot keys are optional.
		final JSONObject content = ad.getParameters();
		try {

			//Screenshots
			for (int i=1; i<6; i++){
				// Keys screenshot1 to screenshot5 are checked in order, and absent ones are
				// skipped. For example, only screenshot2 and screenshot5 give two pages at indices
				// 0 and 1.
				String screenshotRessourceKey = "screenshot" + i;
				if (content.has(screenshotRessourceKey)) {
					screenshots.add(createScreenshotView(ad, activity, content.getString(screenshotRessourceKey)));
				}
			}

			//img icon
			ImageView iconImageView = (ImageView) activity.findViewById(AdResources.id.layout1icon);
			loadImage(iconImageView, ad, activity, content.getString("icon"));

			//text category/title
			((TextView) activity.findViewById(AdResources.id.layout1appcategorytext)).setText(content.getString("subtitle"));
			((TextView) activity.findViewById(AdResources.id.layout1apptitletext)).setText(content.getString("title"));

			//Message
			int textSize;
			final String messageHtml = content.getString("message");
			// The font size is 18px for messages of up to 50 characters and 16px for longer ones;
			// for example, 60 characters gives 16px.
			textSize = messageHtml.length() <= 50 ? 18 : 16;
			FrameLayout webContainer = (FrameLayout) activity.findViewById(AdResources.id.layout1webviewcontainer);
			// Registered for release, which detaches the view through its parent, so it must be
			// placed in a container, as done below.
			WebView webView = createWebView(activity);

			// Disable touch action to prevent click and scrolling
			webView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch keeps the message from scrolling or taking taps.
					return true; //returning true overrides touch event
				}
			});

			webView.setFocusable(false);
			webView.setEnabled(false);
			webContainer.addView(webView);
			// The raw message HTML goes into a body with white, justified text at the chosen size.
			// Both the page and the view are transparent, so the layout shows behind it.
			webView.loadDataWithBaseURL(null, "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta charset=\"utf-8\"></head><body style=\"text-align:justify;color:white;background:transparent;font-size:"+textSize+"px;margin:0;padding:0;-webkit-touch-callout:none;-webkit-user-select:none;\">"+messageHtml+"</body></html>", "text/html", "UTF-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);

			// Use global hitbox?
			if (isGlobalHitbox(ad)) {
				// With a global hitbox, the whole container opens the call to action after the tap
				// delay, and the WebView is disabled so it does not take the tap.
				setDelayedClickListener((ViewGroup) activity.findViewById(AdResources.id.layout1container),
						createCtaListener(activity, ad, trackingId), ad);
				disableWebView(webView);
			}

			// call to action button
			Button ctaButton = (Button) activity.findViewById(AdResources.id.layout1calltoactionbutton);
			ctaButton.setText(content.getString("callToAction").toUpperCase(Locale.US));
			setDelayedClickListener(ctaButton, createCtaListener(activity, ad, trackingId), ad);
		}
		catch (JSONException e) {
			throw new RuntimeException("Error while reading content json", e);
		}


		//Pager container
		pagerContainer = (PagerContainer) activity.findViewById(AdResources.id.layout1ScreenshotPager);
		ViewPager viewPager = pagerContainer.getViewPager();

		//Content
		viewPager.setOffscreenPageLimit(screenshots.size());
		viewPager.setPageMargin(activity.getResources().getDimensionPixelSize(AdResources.dimen.ba_view_pager_margin));

		viewPager.setAdapter(new PagerAdapter() {

			// Nothing is removed, because all screenshot views are added to the pager directly,
			// and the offscreen limit equals the page count.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public int getCount() {
				return screenshots.size();
			}

			// Hands back the stored view without adding it to the container, since the views are
			// added to the pager right after.
			public Object instantiateItem(android.view.ViewGroup container, int position) {
				return screenshots.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		//Transparency on the border
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// The selected page is opaque and the others are at 0.6. For example, with four pages
			// and page 1 selected, pages 0, 2 and 3 are dimmed.
			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					for (int i = 0; i < screenshots.size(); i++) {
						ImageView iv = screenshots.get(i);
						if (position == i) {
							iv.setAlpha(1f);
						}
						else {
							iv.setAlpha(0.6f);
						}
					}
				}
				else {
					// Applies the same rule for older platforms on the int scale, where 153 of 255
					// matches 0.6.
					for (int i = 0; i < screenshots.size(); i++) {
						ImageView iv = screenshots.get(i);
						if (position == i) {
							iv.setAlpha(255);
						}
						else {
							iv.setAlpha(153);
						}
					}
				}
			}
		};
		pagerContainer.setOnPageChangeListener(onPageChangeListener);

		for (ImageView imageView : screenshots) {
			viewPager.addView(imageView);
		}
		//Snap on the mid visible item
		int selectedPage = 0;
		// Three or more pages start on the second page so that a neighbour shows on each side.
		// Fewer pages start on the first.
		if (screenshots.size() >= 3) {
			viewPager.setCurrentItem(1, false);
			selectedPage = 1;
		}
		// Invoked directly so the alpha values are correct from the start, including when page 0
		// is kept and setCurrentItem is not called.
		onPageChangeListener.onPageSelected(selectedPage);
	}

	@Override
	public void releaseResources(AdActivity activity, Ad ad, String trackingId) {
		// The base class frees bitmaps and WebViews first. pagerContainer is null if binding
		// failed before the pager step.
		super.releaseResources(activity, ad, trackingId);
		if (pagerContainer != null) {
			pagerContainer.setOnPageChangeListener(null);
		}
	}

	@Override
	protected ImageView getStarView(AdActivity adActivity, double starIndex) {
		// This layout never shows a rating, so there is no star view to return.
		return null;
	}
}
