/*
 * Fills the star-rating ad layout from the ad's JSON parameters. It sets up a close button and a
 * call-to-action button with delayed click listeners, a blurred icon, the title, an optional
 * background creative faded by a gradient, and five star images from the rating. An upper-cased
 * punchline is drawn in a transparent WebView that ignores touches and uses a bundled font. When
 * the ad uses a global hitbox the whole container also triggers the call to action, and a missing
 * required parameter surfaces from bindContent as a RuntimeException.
 */
package com.batch.android.ad.template;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.AdActivity;
import com.batch.android.AdResources;
import com.batch.android.ad.Ad;
import com.batch.android.ad.AdTemplate;
import com.batch.android.ad.ResourceCache;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StarRatingTemplate extends AdTemplate {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateFadeIn(WebView wv){
        // Below Honeycomb the WebView appears at once. From Honeycomb on, the view starts at 10
        // percent opacity and fades to full over 500 ms after a 200 ms delay.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            wv.setAlpha(0.1f);
            ObjectAnimator anim = ObjectAnimator.ofFloat(wv, "alpha", 0.1f, 1f);
            anim.setDuration(500);
            anim.setStartDelay(200);
            anim.start();
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyTextZoom(WebView wv){
        // Pins the zoom at 100 percent so the pixel font sizes in the generated HTML are used as
        // written; older versions fall back to the NORMAL text size.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            wv.getSettings().setTextZoom(100);
        } else {
            wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
    }

    // Fades the image out to transparent over its first two thirds (horizontally in landscape, vertically otherwise)
    protected Bitmap applyGradientFade(Bitmap image, boolean isLandscape) {

        // The result is drawn into a new ARGB_8888 bitmap of the same size, leaving the source
        // bitmap untouched so the caller can recycle it.
        Bitmap filteredOverlay = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        LinearGradient gradient;

        if(isLandscape){
            // Integer division sets where the gradient ends: a width of 300 gives 200, while 100
            // gives 33 * 2 = 66. Past that point, CLAMP keeps the transparent end colour.
            gradient = new LinearGradient(0f, 0f, image.getWidth() / 3 * 2, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(0f, 0f, 0, image.getHeight() / 3 * 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        }

        BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // DST_IN keeps the image pixels scaled by the gradient's alpha, so black lets the image
        // through and transparent removes it.
        ComposeShader composeShader = new ComposeShader(shader, gradient, android.graphics.PorterDuff.Mode.DST_IN);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(composeShader);

        Canvas canvas = new Canvas(filteredOverlay);
        canvas.drawPaint(paint);

        return filteredOverlay;
    }

    @Override
    protected ImageView getStarView(AdActivity activity, double starIndex){

        // The double index is truncated, so 1 to 5 map to the five star views and anything else
        // gives null.
        switch((int) starIndex){
            case 1:
                return (ImageView) activity.findViewById(AdResources.id.layout3star1);
            case 2:
                return (ImageView) activity.findViewById(AdResources.id.layout3star2);
            case 3:
                return (ImageView) activity.findViewById(AdResources.id.layout3star3);
            case 4:
                return (ImageView) activity.findViewById(AdResources.id.layout3star4);
            case 5:
                return (ImageView) activity.findViewById(AdResources.id.layout3star5);
            default:
                return null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void bindContent(AdActivity activity, Ad ad, String placement) {

        Button b = (Button) activity.findViewById(AdResources.id.layout3closeButton);
        setDelayedClickListener(b, createCloseListener(activity, ad, placement), ad);

        JSONObject parameters = ad.getParameters();

        try {

            ImageView iconImageView = (ImageView) activity.findViewById(AdResources.id.layout3icon);
            // icon, title, callToAction and either punchline or subtitle are read with getString,
            // which throws JSONException when the key is missing; the catch rethrows it as a
            // RuntimeException.
            loadImageWithBlur(iconImageView, ad, activity, parameters.getString("icon"), 20);

            TextView appName = (TextView) activity.findViewById(AdResources.id.layout3apptitletext);
            appName.setText(parameters.getString("title"));

            if(parameters.has("creative2") && !parameters.isNull("creative2")) {

                ImageView iv = (ImageView) activity.findViewById(AdResources.id.layout3creativeportraitbackground);
                // Orientation is inferred from the layout: when no portrait background view exists
                // the landscape one is used, and if neither exists the creative is skipped.
                boolean isLandscape = false;
                if(iv == null){
                    isLandscape = true;
                    iv = (ImageView) activity.findViewById(AdResources.id.layout3creativelandscapebackground);
                }

                if(iv != null) {
                    Bitmap originalImage = ResourceCache.readCachedBitmap(activity.getApplicationContext(), parameters.getString("creative2"), ad);

                    if(originalImage != null) {
                        showImage(iv, applyGradientFade(originalImage, isLandscape));
                        // applyGradientFade drew into a new bitmap, so the source can be recycled
                        // at once.
                        originalImage.recycle();
                    }
                }
            }

            // Stars are set only when a non-null rating is present; otherwise the layout's star
            // images stay as they are.
            if(parameters.has("rating") && !parameters.isNull("rating")) {
                setRating(activity, parameters.getDouble("rating"));
            }

            String wordsBoxText;
            // punchline wins whenever the key exists; otherwise subtitle is required.
            if(parameters.has("punchline")) {
                wordsBoxText = parameters.getString("punchline");
            } else {
                wordsBoxText = parameters.getString("subtitle");
            }

            wordsBoxText = wordsBoxText.toUpperCase(Locale.US);
            // Long text gets a smaller font: DOWNLOAD NOW has 12 characters and gets 60 px, while
            // a 25-character text gets 40 px.
            int fontSize = wordsBoxText.length() > 20? 40 : 60;

            FrameLayout webViewContainer = (FrameLayout) activity.findViewById(AdResources.id.layout3webviewcontainer);
            WebView wv = createWebView(activity);
            // Consuming every touch, together with disabling focus and the view itself, keeps the
            // WebView from scrolling or selecting text, so it acts as a static label.
            wv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                    //we block any touch on the web view
                    return true;
                }
            });
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setFocusable(false);
            wv.setEnabled(false);

            applyTextZoom(wv);
            animateFadeIn(wv);

            webViewContainer.addView(wv);

            // The text is escaped with TextUtils.htmlEncode before insertion, and the table-cell
            // layout centres it both ways. The font is loaded from the app's raw resources through
            // the android_res file URL.
            String html = "<!DOCTYPE html>" +
                    "<html style=\"height:100%;width:100%;padding:0;margin:0;\">" +
                        "<head> " +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"+
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta charset=\"utf-8\">"+
                        "<style>" +
                        "@font-face{" +
                        "font-family:komika;" +
                        "src:url(\"file:///android_res/raw/ba_komika_font.ttf\") format(\"truetype\");" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body style=\"height:100%;width:100%;padding:0;margin:0;\">" +
                        "<div style=\"display:table;table-layout: fixed;height:100%;width:100%;padding:0;margin:0;\">" +
                        "<div style=\"display:table-row;height:100%;width:100%;padding:0;margin:0;\">" +
                        "<div style=\"word-wrap:break-word;overflow-wrap:break-word;display:table-cell;height:100%;width:100%;" +
                        "-webkit-font-smoothing:antialiased;-webkit-backface-visibility:hidden;backface-visibility:hidden;" +
                        "text-shadow: 0px 0px 20px black;" +
                        "vertical-align:middle;text-align:center;color:white;background:transparent;font-family:komika;font-size:"
                            + fontSize + "px;margin:0;padding:0px 10px 0px 10px;-webkit-touch-callout:none;-webkit-user-select:none;\">" + TextUtils.htmlEncode(wordsBoxText) + "</div>" +
                        "</div></div></div>" +
                        "</body>"+
                    "</html>";

            wv.loadDataWithBaseURL("", html, "text/html", "utf-8", null);

            // A transparent background lets the creative behind the WebView show through.
            wv.setBackgroundColor(Color.TRANSPARENT);

            // With a global hitbox the whole container triggers the call to action, in addition to
            // the button below.
            if(isGlobalHitbox(ad)) {

                ViewGroup rl = (ViewGroup) activity.findViewById(AdResources.id.layout3container);
                setDelayedClickListener(rl, createCtaListener(activity, ad, placement), ad);
                disableWebView(wv);
            }

            b = (Button) activity.findViewById(AdResources.id.layout3calltoactionbutton);
            b.setText(parameters.getString("callToAction").toUpperCase(Locale.US));

            setDelayedClickListener(b, createCtaListener(activity, ad, placement), ad);

        } catch (JSONException e) {
            throw new RuntimeException("Error while reading content json", e);
        }
    }

    @Override
    protected void setRating(AdActivity activity, double rating) {
        // Each star compares the rating with its position: for 3.5, stars 1 to 3 are full, star 4
        // is half because 3 < 3.5 < 4, and star 5 is empty.
        for(double i = 1; i < 6; i++){
            ImageView iv = getStarView(activity, i);

            if(rating >= i){
                iv.setImageResource(AdResources.drawable.ba_star_glow_full);
            } else if (rating < i && rating > i - 1d){
                iv.setImageResource(AdResources.drawable.ba_star_glow_half);
            } else {
                iv.setImageResource(AdResources.drawable.ba_star_glow_empty);
            }
        }
    }

    @Override
    public void releaseResources(AdActivity activity, Ad ad, String placement) {
        super.releaseResources(activity, ad, placement);
    }
}
