/*
 * Keeps ads loaded without being asked. The constructor requests placement data at once. Each
 * response is applied through runInState(READY): it replaces the ads-by-placement and
 * module-condition maps under the adsByPlacement lock and swaps in the placement list. It also
 * purges cached resources of ads no longer listed, then either marks ads ready from still-valid
 * cached resources or downloads the rest with this object as callback. findAd serves the first
 * ready ad that passes display conditions, and closing an ad or refreshing a placement sends a new
 * request naming that placement unless finish() was called.
 */
package com.batch.android.ad.loader;

import com.batch.android.WebServiceError;
import com.batch.android.WebServiceRequests;
import com.batch.android.ad.Ad;
import com.batch.android.ad.AdDataSource;
import com.batch.android.ad.Resource;
import com.batch.android.ad.ResourceCache;
import com.batch.android.core.Logger;
import com.batch.android.display.DisplayConditions;
import com.batch.android.display.DisplayManager;
import com.batch.android.display.MessageType;
import com.batch.android.network.callback.AdsData;
import com.batch.android.network.callback.ModuleCallback;
import com.batch.android.network.callback.ResourceCallback;
import com.batch.android.runtime.ClientState;
import com.batch.android.runtime.RequestContext;
import com.batch.android.runtime.StateListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public final class AutoAdLoader extends BaseAdLoader implements ResourceCallback {

    public AutoAdLoader(AdDataSource dataSource) {
        super(dataSource);
        // The initial request names no extra placement, so placement data is requested before any
        // ad is closed or refreshed.
        this.fetchPlacements(null);
    }

    private void fetchPlacements(final String extraPlacement) {
        // The current state from buildState tells the service which viewable ids each placement
        // already holds.
        WebServiceRequests.requestPlacements(RequestContext.getInstance(),
            this.placements,
            extraPlacement,
            this.buildState(),
            this.dataSource.getData(MessageType.ADS),
            true,
            new ModuleCallback() {
                @Override
                public void onModuleData(final AdsData adsData) {
                    RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
                        @Override
                        public void run() {
                            // Both maps are replaced under the lock that removeAd and
                            // unlockAdsForResource take, so those methods never walk a
                            // half-cleared map.
                            synchronized (AutoAdLoader.this.adsByPlacement) {
                                AutoAdLoader.this.adsByPlacement.clear();
                                AutoAdLoader.this.adsByPlacement.putAll(adsData.adsByPlacement);
                                AutoAdLoader.this.moduleConfigs.clear();
                                AutoAdLoader.this.moduleConfigs.putAll(adsData.moduleConditions);
                            }
                            AutoAdLoader.this.placements = adsData.placements;

                            // Stale resources are purged first. The loop then marks ads ready at
                            // once from valid cached resources, while a download marks them ready
                            // later in onResourceLoaded.
                            ResourceCache.deleteUnusedResources(RequestContext.getInstance().getContext(), adsData.uniqueAds);
                            for (Resource r : adsData.resources) {
                                if (ResourceCache.isResourceValid(RequestContext.getInstance().getContext(), r)) {
                                    unlockAdsForResource(r);
                                } else {
                                    WebServiceRequests.downloadResource(RequestContext.getInstance(), r, AutoAdLoader.this);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onModuleError(WebServiceError errorType) {
                    Logger.error("Error on PlacementWebservice, reason : " + errorType);
                }
            });
    }

    @Override
    public Ad findAd(final String plt, boolean replaceAd) {

        // The listener stores its pick in an AtomicReference, which is read once readState
        // returns.
        final AtomicReference<Ad> result = new AtomicReference<>();
        RequestContext.getInstance().readState(new StateListener() {
            @Override
            public void onState(ClientState currentState) {
                if (currentState != ClientState.OFF) {
                    DisplayConditions config = AutoAdLoader.this.moduleConfigs.get(MessageType.ADS);
                    // Module-wide conditions are checked first. When they exist and fail, no ad is
                    // returned for any placement; when no conditions were received, the check is
                    // skipped.
                    if (config != null && !DisplayManager.getInstance().canDisplayForType(RequestContext.getInstance().getContext(), AutoAdLoader.this.dataSource, MessageType.ADS, config)) {
                        Logger.debug("Module type is not matching the conditions");
                    } else {
                        List<Ad> placementAds = AutoAdLoader.this.adsByPlacement.get(plt);
                        if (placementAds != null) {
                            // Ads are tried in list order, and the first one that passes placement
                            // conditions and is ready wins, so an ad whose resource is still
                            // downloading is skipped.
                            for (Ad a : placementAds) {
                                boolean canDisplay = DisplayManager.getInstance().canDisplayInPlacement(RequestContext.getInstance().getContext(), AutoAdLoader.this.dataSource, a, plt);
                                if (canDisplay) {
                                    if (a.isReady()) {
                                        result.set(a);
                                        break;
                                    }
                                }
                            }
                        } else {
                            Logger.debug("No ads are available for this placement : " + plt);
                        }
                    }
                } else {
                    Logger.debug("Find best ad for placement called in state OFF");
                }
            }
        });

        if (result.get() == null) {
            Logger.debug("No ads matching conditions available for this placement : " + plt);
        } else {
            // With replaceAd the chosen ad is removed by viewable id from every placement list, so
            // later calls cannot return it again until the next placement response refills the
            // maps.
            if (replaceAd) {
                removeAd(result.get());
            }
        }
        return result.get();
    }

    @Override
    public void refreshPlacement(final Ad ad, final String plt) {
        RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
            @Override
            public void run() {
                // After finish() no new request is sent; the same guard sits in onAdClosed.
                if (!isFinished()) {
                    fetchPlacements(plt);
                }
            }
        });
    }

    @Override
    public void onResourceError(Resource resource, WebServiceError errorType) {
        Logger.debug("Ressource download fail : " + resource.getUrl());
    }

    @Override
    protected JSONArray buildState() {
        JSONArray state = new JSONArray();
        try {
            // Each placement becomes {plt, modules}, with each module an unlocked viewableId
            // entry. For placement home holding ads A and B this gives [{plt: home, modules:
            // [{viewableId: A, locked: false}, {viewableId: B, locked: false}]}]. Any exception is
            // logged and the state built so far is returned.
            for (String k : this.adsByPlacement.keySet()) {
                JSONArray adStates = new JSONArray();
                if (this.adsByPlacement.get(k) != null) {
                    for (Ad ad : this.adsByPlacement.get(k)) {
                        adStates.put(adToJson(ad, false));
                    }
                }
                state.put(placementToJson(k, adStates));
            }
        } catch (Exception e) {
            Logger.error("Error while building current state of auto load module", e);
        }

        return state;
    }

    @Override
    public void onAdClosed(Ad ad, String placement) {
        RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
            @Override
            public void run() {
                if (!isFinished()) {
                    fetchPlacements(placement);
                }
            }
        });
    }

    @Override
    public void onResourceLoaded(final Resource resource) {
        Logger.debug("Ressource downloaded : " + resource.getUrl());
        RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
            @Override
            public void run() {
                // Unlocking runs through runInState(READY), like the placement update that filled
                // the maps.
                unlockAdsForResource(resource);
            }
        });
    }
}
