/*
 * Holds the state both ad loaders share: the placement names, the ads per placement, the display
 * conditions per message type, the data source and a finished flag. It adds helpers that serialise
 * that state for placement requests, and helpers that remove ads or mark them ready while holding
 * the adsByPlacement lock, the same lock subclasses take when replacing the maps.
 */
package com.batch.android.ad.loader;

import com.batch.android.ad.Ad;
import com.batch.android.ad.AdDataSource;
import com.batch.android.ad.Resource;
import com.batch.android.display.DisplayConditions;
import com.batch.android.display.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdLoader {

    protected List<String> placements;
    protected Map<String, List<Ad>> adsByPlacement;
    protected Map<MessageType, DisplayConditions> moduleConfigs;
    protected AdDataSource dataSource;
    private boolean finished;

    /**
     * The collections are created before the null check, and a null data source fails construction
     * with a NullPointerException.
     */
    public BaseAdLoader(AdDataSource dataSource) {
        this.finished = false;
        this.placements = new ArrayList<>();
        this.adsByPlacement = new HashMap<>();
        this.moduleConfigs = new HashMap<>();
        if (dataSource == null) {
            throw new NullPointerException("dataSource==null");
        }
        this.dataSource = dataSource;
    }

    public abstract Ad findAd(String placement, boolean replaceAd);

    /**
     * The locked flag is true only for ads ManualAdLoader has already cached for a placement;
     * AutoAdLoader always passes false.
     */
    protected JSONObject adToJson(Ad ad, boolean locked) throws JSONException {
        JSONObject adState = new JSONObject();
        adState.put("viewableId", ad.getViewableId());
        adState.put("locked", locked);
        return adState;
    }

    protected JSONObject placementToJson(String placement, JSONArray ads) throws JSONException {
        JSONObject placementState = new JSONObject();
        placementState.put("plt", placement);
        placementState.put("modules", ads);
        return placementState;
    }

    /**
     * Only sets the flag; subclasses test isFinished before fetching or calling back.
     */
    public void finish() {
        this.finished = true;
    }

    protected void removeAd(Ad ad) {
        synchronized (this.adsByPlacement) {
            for (List<Ad> adByPlacement : this.adsByPlacement.values()) {
                Iterator<Ad> it = adByPlacement.iterator();
                while (it.hasNext()) {
                    // Matching is by viewable id rather than identity, and Iterator.remove drops
                    // every match in every placement without a ConcurrentModificationException.
                    if (ad.getViewableId().equals(it.next().getViewableId())) {
                        it.remove();
                    }
                }
            }
        }
    }

    public abstract void refreshPlacement(Ad ad, String plt);

    protected void unlockAdsForResource(Resource res) {
        synchronized (this.adsByPlacement) {
            for (List<Ad> adByPlacement : this.adsByPlacement.values()) {
                for (Ad a : adByPlacement) {
                    // An ad is marked ready when its getListener() value equals the resource, in
                    // every placement list it appears in.
                    if (a.getListener().equals(res)) {
                        a.setReady(true);
                    }
                }
            }
        }
    }

    public abstract void onAdClosed(Ad ad, String placement);

    protected abstract JSONArray buildState();

    protected boolean isFinished() {
        return this.finished;
    }
}
