/*
 * Builds a placement request that reports the device screen, an evaluation result for each bundle
 * to test, the placement name, an auto flag, the caller's state array and optional display
 * counters. The constructor requires the bundle list and the state array, while placement and
 * counters may be null. Screen values and bundle results are read from the application context
 * when toJson runs, not when the request is built.
 */
package com.batch.android.request;

import android.content.Context;
import android.content.res.Configuration;

import com.batch.android.core.ConditionEvaluator;
import com.batch.android.core.DeviceUtils;
import com.batch.android.core.ScreenProperty;
import com.batch.android.display.DisplayInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementRequest
    extends Request
{
    private List<String> bundles;

    private String placement;

    private boolean auto;

    private JSONArray state;

    private DisplayInfo counters;

    public PlacementRequest(Context context, List<String> bundlesToTest, String placement, JSONArray currentState, DisplayInfo counters, boolean auto)
    {
        super(context, RequestType.PLACEMENT);
        if (bundlesToTest == null) {
            throw new NullPointerException("bundlesToTest==null");
        }

        if (currentState == null) {
            throw new NullPointerException("currentState==null");
        }

        this.bundles = bundlesToTest;
        this.placement = placement;
        this.auto = auto;
        this.state = currentState;
        this.counters = counters;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        // screen
        json.put(ScreenProperty.SCREEN_WIDTH.key, DeviceUtils.getScreenWidth(getContext()));
        json.put(ScreenProperty.SCREEN_HEIGHT.key, DeviceUtils.getScreenHeight(getContext()));

        int orientation = DeviceUtils.getScreenOrientation(getContext());
        if (orientation != Configuration.ORIENTATION_UNDEFINED) {
            // An undefined orientation leaves the key out. Landscape sends "L", and any other
            // defined value, including portrait, sends "P".
            json.put(ScreenProperty.SCREEN_ORIENTATION.key,
                    (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "L" : "P");
        }

        Float density = DeviceUtils.getScreenDensity(getContext());
        // A missing density is sent as 0, so the density key is always present.
        json.put(ScreenProperty.SCREEN_DENSITY.key, (density != null) ? density : 0D);

        // Bundles
        if (!bundles.isEmpty()) {
            // This is only reached for a non-empty list, so no bundles means no "bundles" key.
            // Each entry pairs the bundle name under "b" with its evaluation result under "i".
            JSONArray bundlesJson = new JSONArray();
            for (String bundle : bundles) {
                JSONObject idpair = new JSONObject();

                idpair.put("b", bundle);
                idpair.put("i", ConditionEvaluator.evaluateBundle(bundle, getContext()));

                bundlesJson.put(idpair);
            }

            json.put("bundles", bundlesJson);
        }

        // A null placement is written as JSON null, so "plt" is always present, unlike "counters",
        // which is dropped when none were given.
        json.put("plt", (placement != null) ? placement : JSONObject.NULL);
        json.put("auto", auto);
        json.put("state", state);
        if (counters != null) {
            JSONObject countersObject = new JSONObject();
            countersObject.put("daily", counters.getDailyCount());
            countersObject.put("total", counters.getTotalCount());
            json.put("counters", countersObject);
        }

        return json;
    }
}
