/*
 * Fills the creative-image ad layout. It has a close button, an icon, one creative image, a title
 * with an optional star rating, an HTML message in a WebView, and a call-to-action button.
 * bindContent first sizes the container for the current orientation, then reads each value from
 * the ad's parameters JSON. Images, the WebView and delayed click listeners go through the base
 * class, which frees them in releaseResources. getStarView maps the indices 1 to 5 passed by the
 * base class's setRating onto this layout's five star views.
 */
package com.batch.android.ad.template;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.batch.android.AdActivity;
import com.batch.android.AdResources;
import com.batch.android.ad.Ad;
import com.batch.android.ad.AdTemplate;
import com.batch.android.view.AutoResizeTextView;
import com.batch.android.view.FixedRatioRelativeLayout;
import com.batch.android.view.FixedRatioRelativeLayout.RatioType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layout with a close button, an icon, a creative image, title/rating, a message
 * and a call to action button
 *
 */
public class Layout2Template extends AdTemplate {

	/**
	 * Public constructor
	 */
	public Layout2Template() {
	}

	@Override
	protected ImageView getStarView(AdActivity activity, double starIndex) {
		ImageView view;
		// The cast truncates, but setRating passes only whole values 1.0 to 5.0, so each maps to
		// one case. Any other index returns null.
		switch ((int) starIndex) {
			case 1:
				view = (ImageView) activity.findViewById(AdResources.id.layout2star1);
				break;
			case 2:
				view = (ImageView) activity.findViewById(AdResources.id.layout2star2);
				break;
			case 3:
				view = (ImageView) activity.findViewById(AdResources.id.layout2star3);
				break;
			case 4:
				view = (ImageView) activity.findViewById(AdResources.id.layout2star4);
				break;
			case 5:
				view = (ImageView) activity.findViewById(AdResources.id.layout2star5);
				break;
			default:
				view = null;
				break;
		}
		return view;
	}

	@Override
	public void bindContent(final AdActivity activity, final Ad ad, final String trackingId) {

		//close button
		setDelayedClickListener((Button) activity.findViewById(AdResources.id.layout2closeButton),
				createCloseListener(activity, ad, trackingId), ad);

		//ratio
		FixedRatioRelativeLayout container = (FixedRatioRelativeLayout) activity.findViewById(AdResources.id.layout2container);
		// These are the landscape defaults: 15px left-aligned text with the container held at a
		// 0.5 ratio of type WIDTH.
		int textSize = 15;
		String textAlign = "left";
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, the font size comes from a dimension resource in pixels, and the text
			// is justified.
			textSize = activity.getResources().getDimensionPixelSize(AdResources.dimen.ba_layout2webviewtextsize_port);
			textAlign = "justify";
			// The portrait ratio is 0.75 of type HEIGHT, whereas landscape uses 0.5 of type WIDTH.
			container.setRatio(0.75);
			container.setRatioType(RatioType.HEIGHT);
		}
		else {
			container.setRatio(0.50);
			container.setRatioType(RatioType.WIDTH);
		}

		//layout
		JSONObject content = ad.getParameters();
		// The keys icon, creative1, title, message and callToAction are required. A missing key
		// throws JSONException, which is rethrown as a RuntimeException. rating is optional.
		try {

			//img icon
			ImageView iconImageView = (ImageView) activity.findViewById(AdResources.id.layout2icon);
			loadImage(iconImageView, ad, activity, content.getString("icon"));

			//img ad
			ImageView screenshotImageView = (ImageView) activity.findViewById(AdResources.id.layout2creativeimageview);
			loadImage(screenshotImageView, ad, activity, content.getString("creative1"));

			//text title
			AutoResizeTextView appTitleTextView = (AutoResizeTextView) activity.findViewById(AdResources.id.layout2apptitletext);
			// Allows the title up to two lines.
			appTitleTextView.setMaxLines(2);
			appTitleTextView.setText(content.getString("title"));

			//rating
			if (content.has("rating") && !content.isNull("rating")) {
				// For example, a rating of 3.5 gives full stars 1 to 3, a half star 4 and an empty
				// star 5. A missing or null rating leaves the stars as the layout defines them.
				setRating(activity, content.getDouble("rating"));
			}

			//webview
			final String messageHtml = content.getString("message");
			FrameLayout webContainer = (FrameLayout) activity.findViewById(AdResources.id.layout2webviewcontainer);
			// The view is registered for release, which removes it through its parent, so it must
			// be added to the container below.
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
			// The message is inserted as raw HTML in black text, with the alignment and size
			// chosen for the orientation, on a transparent background.
			webView.loadDataWithBaseURL(null, "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta charset=\"utf-8\"></head><body style=\"text-align:"+textAlign+";color:black;background:transparent;font-size:"+textSize+"px;margin:0;padding:0;-webkit-touch-callout:none;-webkit-user-select:none;\">"+messageHtml+"</body></html>", "text/html", "UTF-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setHorizontalScrollBarEnabled(false);

			// Use global hitbox?
			if (isGlobalHitbox(ad)) {
				// With a global hitbox, the ratio container itself opens the call to action after
				// the tap delay. The WebView is disabled so it does not take the tap.
				setDelayedClickListener(container, createCtaListener(activity, ad, trackingId), ad);
				disableWebView(webView);
			}

			// call to action button
			Button ctaButton = (Button) activity.findViewById(AdResources.id.layout2calltoactionbutton);
			ctaButton.setText(content.getString("callToAction").toUpperCase(Locale.US));
			setDelayedClickListener(ctaButton, createCtaListener(activity, ad, trackingId), ad);
		}
		catch (JSONException e) {
			throw new RuntimeException("Error while reading content json", e);
		}
	}

}
