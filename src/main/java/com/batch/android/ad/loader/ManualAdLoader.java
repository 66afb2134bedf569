/*
 * Loads ads only when asked. loadForPlacement wraps the placement and callback in a Query and
 * queues it on a single-thread executor. There processQuery answers from the ad already held for
 * that placement, else from the last placement data, else from a new placement request naming it.
 * Ads handed out are moved by cacheAd out of the shared per-placement lists into cachedAds, ads
 * whose resource is not ready are downloaded first, and each outcome reaches the callback through
 * dispatch unless finish() was called. findAd only reads or takes from cachedAds, and finish()
 * shuts the executor so later loads are rejected.
 */
package com.batch.android.ad.loader;

import com.batch.android.AdLoaderCallback;
import com.batch.android.LoadError;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public class ManualAdLoader extends BaseAdLoader {

    /**
     * Keeps the placement and its callback together so the asynchronous outcome reaches the caller
     * that asked.
     */
    private static class Query {
        public String placement;
        public AdLoaderCallback callback;

        public Query(String placement, AdLoaderCallback callback) {
            this.placement = placement;
            this.callback = callback;
        }
    }

    /**
     * Holds at most one ad per placement, the one already reported as loaded. These ads are
     * reported as locked in buildState, and their resources survive cleanup in applyAdsData.
     */
    private Map<String, Ad> cachedAds;
    private ExecutorService executor;

    public ManualAdLoader(AdDataSource dataSource) {
        super(dataSource);

        // findAd and the data and resource callbacks reach cachedAds from other threads than the
        // query executor, so it is a concurrent map.
        this.cachedAds = new ConcurrentHashMap<>();
        // A single-thread executor runs queries one at a time.
        this.executor = Executors.newSingleThreadExecutor();

        // The prefetch runs on the executor and calls the request's run() directly, so queries
        // queued afterwards wait until that call returns.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                WebServiceRequests.requestPlacements(RequestContext.getInstance(),
                        ManualAdLoader.this.placements,
                        null,
                        ManualAdLoader.this.dataSource.getData(MessageType.ADS),
                        buildState(),
                        false,
                        new ModuleCallback() {
                            @Override
                            public void onModuleData(final AdsData data) {
                                RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
                                    @Override
                                    public void run() {
                                        applyAdsData(data);
                                    }
                                });
                            }

                            @Override
                            public void onModuleError(WebServiceError error) {
                                Logger.error("Error on PlacementWebservice, reason : " + error);
                            }
                        }
                ).run();
            }
        });
    }

    /**
     * Uses the same condition checks as AutoAdLoader.findAd but returns the first displayable ad
     * whether or not it is ready, leaving readiness and caching to the caller.
     */
    private Ad findCachedAd(final String plt) {
        final AtomicReference<Ad> result = new AtomicReference<>();
        RequestContext.getInstance().readState(new StateListener() {
            @Override
            public void onState(ClientState currentState) {
                if (currentState != ClientState.OFF) {
                    DisplayConditions config = ManualAdLoader.this.moduleConfigs.get(MessageType.ADS);
                    if (config != null && !DisplayManager.getInstance().canDisplayForType(RequestContext.getInstance().getContext(), ManualAdLoader.this.dataSource, MessageType.ADS, config)) {
                        Logger.debug("Module type is not matching the conditions");
                    } else {
                        List<Ad> placementAds = ManualAdLoader.this.adsByPlacement.get(plt);
                        if (placementAds != null) {
                            for (Ad a : placementAds) {
                                boolean canDisplay = DisplayManager.getInstance().canDisplayInPlacement(RequestContext.getInstance().getContext(), ManualAdLoader.this.dataSource, a, plt);
                                if (canDisplay) {
                                    result.set(a);
                                    break;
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
        }

        return result.get();
    }

    /**
     * Runs the download on the calling thread. On success it marks matching ads ready, caches the
     * ad for the placement and reports success; on failure it maps NETWORK_ERROR to
     * LoadError.NETWORK_ERROR and any other error to UNEXPECTED_ERROR.
     */
    private void downloadResource(final Query query, final Ad ad) {
        WebServiceRequests.createResourceDownload(RequestContext.getInstance(),
                ad.getListener(),
                new ResourceCallback() {
                    @Override
                    public void onResourceError(Resource resource, WebServiceError error) {
                        notifyFailure(query, (error == WebServiceError.NETWORK_ERROR) ? LoadError.NETWORK_ERROR : LoadError.UNEXPECTED_ERROR);
                    }

                    @Override
                    public void onResourceLoaded(Resource resource) {
                        unlockAdsForResource(resource);
                        cacheAd(query.placement, ad);
                        notifySuccess(ad, query);
                    }
                }
        ).run();
    }

    private void processQuery(final Query query) {
        // A query taken from the queue after finish() ends here with a warning and no callback.
        if (this.isFinished()) {
            Logger.warning("Abording query for placement " + query.placement + ". AdLoader finished");
            return;
        }

        // Placement names must be 1 to 200 characters long
        if (query.placement.length() == 0 || query.placement.length() > 200) {
            // For example, an empty name or one of 201 characters fails without any network
            // request.
            notifyFailure(query, LoadError.UNKNOWN_PLACEMENT);
            return;
        }

        Ad cachedAd = this.cachedAds.get(query.placement);
        // An ad already cached for this placement is reported again at once, without rechecking
        // display conditions.
        if (cachedAd != null) {
            this.notifySuccess(cachedAd, query);
            return;
        }

        cachedAd = findCachedAd(query.placement);
        if (cachedAd != null) {
            // A ready ad is cached and reported; otherwise its resource is downloaded, and
            // downloadResource reports the outcome.
            if (cachedAd.isReady()) {
                this.cacheAd(query.placement, cachedAd);
                this.notifySuccess(cachedAd, query);
            } else { //Cached but not downloaded
                this.downloadResource(query, cachedAd);
                return;
            }
        } else {
            // No usable ad is known, so placement data is requested with this placement as the
            // extra one.
            WebServiceRequests.requestPlacements(RequestContext.getInstance(),
                this.placements,
                query.placement,
                this.dataSource.getData(MessageType.ADS),
                this.buildState(),
                false,
                new ModuleCallback() {
                    @Override
                    public void onModuleData(final AdsData data) {

                        RequestContext.getInstance().runInState(ClientState.READY, new Runnable() {
                            @Override
                            public void run() {
                                applyAdsData(data);
                                // The response decides the error: a placement absent from the new
                                // map is unknown, while a known placement with no displayable ad
                                // gives NO_AD_AVAILABLE.
                                if (!adsByPlacement.containsKey(query.placement)) {
                                    notifyFailure(query, LoadError.UNKNOWN_PLACEMENT);
                                } else {
                                    Ad ad = findCachedAd(query.placement);
                                    if (ad != null) {
                                        if (ad.isReady()) {
                                            cacheAd(query.placement, ad);
                                            notifySuccess(ad, query);
                                        } else { //Cached but not downloaded
                                            downloadResource(query, ad);
                                        }
                                    } else {
                                        notifyFailure(query, LoadError.NO_AD_AVAILABLE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onModuleError(WebServiceError error) {
                        notifyFailure(query, (error == WebServiceError.NETWORK_ERROR) ? LoadError.NETWORK_ERROR : LoadError.UNEXPECTED_ERROR);
                        Logger.error("Error on PlacementWebservice, reason : " + error);
                    }
                }
            ).run();
        }
    }

    /**
     * Replaces the shared maps under the adsByPlacement lock and marks ready the ads whose
     * resources are already valid in the cache. Invalid resources are not downloaded here, only
     * when processQuery picks their ad.
     */
    private void applyAdsData(AdsData adsData) {
        synchronized (this.adsByPlacement) {
            this.adsByPlacement.clear();
            this.adsByPlacement.putAll(adsData.adsByPlacement);
            this.moduleConfigs.clear();
            this.moduleConfigs.putAll(adsData.moduleConditions);
        }
        this.placements = adsData.placements;

        // Cached ads are added to the keep list so their resources are not deleted even when the
        // new data no longer lists them.
        List<Ad> toKeep = new ArrayList<>(adsData.uniqueAds);
        toKeep.addAll(this.cachedAds.values());
        ResourceCache.deleteUnusedResources(RequestContext.getInstance().getContext(), toKeep);

        for (Resource r : adsData.resources) {
            if (ResourceCache.isResourceValid(RequestContext.getInstance().getContext(), r)) {
                unlockAdsForResource(r);
            }
        }
    }

    private void notifySuccess(final Ad ad, final Query query) {
        // The isFinished check runs when the dispatched task executes, so a result that arrives
        // after finish() is dropped with a warning. The callback receives only the placement, and
        // the caller then takes the ad through findAd.
        RequestContext.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                if (isFinished()) {
                    Logger.warning("ManualAdLoader success callback reached while finished");
                } else {
                    query.callback.onAdLoaded(query.placement);
                }
            }
        });
    }

    private void notifyFailure(final Query query, final LoadError error) {
        RequestContext.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                if (isFinished()) {
                    Logger.warning("ManualAdLoader failure callback reached while finished");
                } else {
                    query.callback.onAdLoadFailed(query.placement, error);
                }
            }
        });
    }

    /**
     * Removing the ad by viewable id from every placement list first stops findCachedAd from
     * offering it for another placement, and putting it replaces any ad cached before for this
     * placement.
     */
    private void cacheAd(String placement, Ad ad) {
        this.removeAd(ad);
        this.cachedAds.put(placement, ad);
    }

    @Override
    public Ad findAd(String placement, boolean replaceAd) {
        // With replaceAd the ad is taken out of the cache, so the next load for the placement must
        // find or fetch a new one.
        return replaceAd ? this.cachedAds.remove(placement) : this.cachedAds.get(placement);
    }

    @Override
    public void finish() {
        // Queries already queued still run after shutdown, and once the flag is set they stop at
        // the isFinished check in processQuery.
        this.executor.shutdown();
        super.finish();
    }

    /**
     * Manual loading refreshes nothing on its own; new ads come only from loadForPlacement.
     */
    @Override
    public void refreshPlacement(Ad ad, String plt) {
    }

    @Override
    public void onAdClosed(Ad ad, String placement) {
    }

    public void loadForPlacement(final String placement, final AdLoaderCallback callback) {
        final Query query = new Query(placement, callback);
        try {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    processQuery(query);
                }
            });
        } catch (RejectedExecutionException e) {
            // After finish() the executor rejects the task, so the query is dropped with a warning
            // and its callback is never called.
            Logger.warning("loadForPlacement called after ad loader finished");
        }
    }

    @Override
    protected JSONArray buildState() {
        JSONArray state = new JSONArray();
        try {

            // A cached ad is listed first as locked, followed by the unlocked ads of the same
            // placement, and the second loop adds placements that exist only in the cache. With
            // cachedAds {a: X} and adsByPlacement {b: [Y]} the result is [{plt: b, modules: [Y
            // unlocked]}, {plt: a, modules: [X locked]}].
            for (String k : this.adsByPlacement.keySet()) {
                JSONArray adStates = new JSONArray();
                if (this.cachedAds.get(k) != null) {
                    adStates.put(adToJson(this.cachedAds.get(k), true));
                }
                if (this.adsByPlacement.get(k) != null) {
                    for (Ad ad : this.adsByPlacement.get(k)) {
                        adStates.put(adToJson(ad, false));
                    }
                }
                state.put(placementToJson(k, adStates));
            }

            for (String k : this.cachedAds.keySet()) {
                if (!this.adsByPlacement.containsKey(k)) {
                    JSONArray adStates = new JSONArray();
                    if (this.cachedAds.get(k) != null) {
                        adStates.put(adToJson(this.cachedAds.get(k), true));
                    }
                    state.put(placementToJson(k, adStates));
                }
            }
        } catch (Exception e) {
            Logger.error("Error while building current state for manual loader", e);
        }

        return state;
    }
}
