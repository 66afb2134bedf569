/*
 * AdsManager is a singleton module that checks whether the host app can show ads, loads ads
 * through an automatic or a manual loader, launches AdActivity to show them, and queues
 * impressions in a local database that a web service request sends in batches. onStart opens the
 * database, creates the tracking request and picks the loader, while onStop finishes the loader
 * and onDestroy closes the database, so loading and display depend on a successful onStart.
 * displayAd registers a listener per ad module id in displayedAds, and the impression, displayed,
 * paused, dismissed and click callbacks look it up and notify it on the main thread. Stored
 * impressions leave through getPendingRequests, then are deleted or requeued in onSendSuccess and
 * onSendFailure, all under the RequestContext lock.
 */
package com.batch.android.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.batch.android.AdActivity;
import com.batch.android.AdDisplayListener;
import com.batch.android.AdLoadCallback;
import com.batch.android.AdsError;
import com.batch.android.AdvertisingId;
import com.batch.android.Identifiers;
import com.batch.android.ad.Ad;
import com.batch.android.ad.AdsDatabase;
import com.batch.android.ad.ImpressionWsRequest;
import com.batch.android.ad.loader.AutoAdLoader;
import com.batch.android.ad.loader.BaseAdLoader;
import com.batch.android.ad.loader.ManualAdLoader;
import com.batch.android.core.ClassAvailability;
import com.batch.android.core.Config;
import com.batch.android.core.IdentifierType;
import com.batch.android.core.IntentValidator;
import com.batch.android.core.Logger;
import com.batch.android.core.UrlBuilder;
import com.batch.android.display.DisplayManager;
import com.batch.android.runtime.ContextListener;
import com.batch.android.runtime.ContextState;
import com.batch.android.runtime.RequestContext;
import com.batch.android.webservice.RequestData;
import com.batch.android.webservice.WebServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdsManager extends BaseModule implements WebServiceRequest.RequestListener {
    /// private var, config and static
    private static AdsManager instance = new AdsManager();
    /**
     * Read from the "impressiontracker.batch.quantity" config parameter in onStart and stays 0
     * until then; it caps how many stored impressions one send picks up, and a full batch triggers
     * another send.
     */
    private int impressionQuota;
    /**
     * Set by onStart and nulled by closeAdsDatabase, so it is only open between a successful
     * onStart and the next close.
     */
    private AdsDatabase adsDatabase;
    private WebServiceRequest trackingScheduler; // Used to send ad impressions.
    private BaseAdLoader adLoader; // Loads the ads to display.
    /**
     * Picks AutoAdLoader when true and ManualAdLoader when false in onStart; loadAdForPlacement
     * returns early unless it is false.
     */
    private boolean automaticLoad = true;
    /**
     * Set for the length of one displayAd call so that a second call made meanwhile is refused
     * instead of launching a second AdActivity.
     */
    private AtomicBoolean displaying = new AtomicBoolean(false);

    /**
     * Maps an ad module id to the listener given to displayAd; an entry is added when the activity
     * starts and is removed on dismiss or click, and while it exists the same ad cannot be
     * displayed again.
     */
    private Map<String, AdDisplayListener> displayedAds = new HashMap<>();


    /// private methods
    /**
     * Ensures integration has declared AdActivity properly
     */
    private boolean isAdActivityDeclared(Context context) {
        // An explicit intent for AdActivity resolves only if the host manifest declares that
        // activity, so a non-empty match list means it is declared.
        PackageManager pm = context.getPackageManager();
        Intent toFind = new Intent().setClassName(context, AdActivity.class.getName());
        List<ResolveInfo> infos = pm.queryIntentActivities(toFind, PackageManager.MATCH_DEFAULT_ONLY);

        if (infos.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks if ads can be displayed
     * @param context Android context
     * @return true if ads module can be displayed
     */
    private boolean canDisplayAds(Context context) {
        // The same four requirements that onStart checks one by one with a log message each; here
        // they are combined into a single yes or no for loading and for getAdsAvailability.
        return isAdActivityDeclared(context) && IntentValidator.hasUpToDatePlayServices(context) &&
                AdvertisingId.isUsageAllowed() &&
                ClassAvailability.hasPermission("android.permission.ACCESS_NETWORK_STATE", context);
    }

    /**
     * Get AdsManager singleton
     */
    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Example: an ad with timestamp 1500 shown on placement "home" gives campaignId "1500" and
     * placementId "home", along with its viewable and module ids.
     */
    private Map<String, Object> buildImpressionParams(Ad ad, String placement) {
        Map<String, Object> params = new HashMap<>();
        params.put("viewableId", ad.getViewableId());
        params.put("moduleId", ad.getModuleId());
        params.put("campaignId", String.valueOf(ad.getTimestamp()));
        params.put("placementId", placement);
        return params;
    }

    /**
     * Close Impression DB safely
     */
    private void closeAdsDatabase() {
        // Errors on close are logged and swallowed, and the field is cleared in every case, so the
        // next onStart always opens a new database.
        try {
            if (adsDatabase != null) {
                adsDatabase.close();
            }
        } catch (Exception e) {
            Logger.error("Error while closing  ads DB", e);
        }

        adsDatabase = null;
    }

    /// Inherited Methods
    @Override
    public List<RequestData> getPendingRequests() {
        // Collects up to impressionQuota stored impressions for the tracking request; the read is
        // done under the RequestContext lock so it does not interleave with the adds and deletes
        // made by the other methods.
        final List<RequestData> result = new ArrayList<>();

        RequestContext.getInstance().runLocked(new Runnable() {
            @Override
            public void run() {
                List<RequestData> impressions = adsDatabase.getImpressions(impressionQuota);
                result.addAll(impressions);
            }
        });

        return result;
    }

    /**
     * Records one shown ad: the locked part updates the display manager, stores the impression,
     * schedules a send and informs the loader, and it is skipped entirely when the context is OFF.
     */
    public void trackImpression(final Ad ad, final String placement) {
        RequestContext.getInstance().runLocked(new ContextListener() {
            @Override
            public void run(ContextState contextState) {
                if (contextState != ContextState.OFF) {
                    DisplayManager.getInstance().onModuleDisplayed(adsDatabase, ad);

                    // When the database is not open the impression is neither stored nor
                    // scheduled, but the loader is still told about it.
                    if (adsDatabase != null) {
                        // Each impression becomes a request named "impression-" plus the module
                        // id, stamped with the current time in milliseconds and carrying the
                        // parameters from buildImpressionParams.
                        RequestData data = new RequestData(RequestContext.getInstance().getContext(), (new Date()).getTime(), "impression-" + ad.getModuleId(), buildImpressionParams(ad, placement));
                        adsDatabase.addImpression(data);
                        trackingScheduler.schedule();
                    }
                    adLoader.onAdImpression(ad, placement);
                }
            }
        });

        // Posted independently of the context state, so a registered listener hears of the
        // impression even when the locked bookkeeping above was skipped.
        RequestContext.getInstance().postOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdDisplayListener wrapper = displayedAds.get(ad.getModuleId());
                if (wrapper != null) {
                    wrapper.onAdImpression();
                }
            }
        });
    }
    
    public void loadAdForPlacement(final String placement, final AdLoadCallback callback) {
        // Manual loading only makes sense with ManualAdLoader; in automatic mode adLoader
        // is an AutoAdLoader and the cast below would fail.
        if (automaticLoad == true) {
            Logger.error(false, "Batch.Ads.loadForPlacement called with automatic load mode activated, does nothing.");

            return;
        }
        
        // Unlike displayAd, a null placement here throws instead of logging, and the check runs
        // only in manual mode.
        if (placement == null) {
            throw new NullPointerException("Batch.Ads.loadForPlacement called with null placement");
        }

        // runIfState returns false without running the block when the context is not READY, which
        // is reported by the log below.
        boolean ran = RequestContext.getInstance().runIfState(ContextState.READY, new Runnable() {
            @Override
            public void run() {
                if (!canDisplayAds(RequestContext.getInstance().getContext())) {
                    Logger.error(false, "Batch.Ads.loadForPlacement called while your Batch Ads integration is not complete, please check your logcat errors for more details.");
                } else {
                    ((ManualAdLoader)adLoader).loadForPlacement(placement, new AdLoadCallback() {
                        @Override
                        public void onAdLoaded(final String placement) {
                            RequestContext.getInstance().postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAdLoaded(placement);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailedToLoadAd(final String placement, final AdsError adsError) {
                            RequestContext.getInstance().postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailedToLoadAd(placement, adsError);
                                    }
                                }
                            });
                        }
                    });
                }
             }
        });

        if (!ran) {
            Logger.error(false, "Batch.Ads.loadForPlacement called when Batch is not started, you must call Batch.onStart before any other action.");
        }
    }

    @Override
    public void onSendSuccess(final List<RequestData> requests) {
        // Deletes the sent impressions by id; a batch exactly as large as the quota means more may
        // still be queued, e.g. quota 10 with 10 sent schedules another send, while 7 sent ends
        // the round.
        Logger.info("AdImpression : onSendSuccess");

        RequestContext.getInstance().runLocked(new ContextListener() {
            @Override
            public void run(ContextState contextState) {
                if (contextState != ContextState.OFF) {
                    List<String> list = new ArrayList<String>();

                    for (RequestData data : requests) {
                        list.add(data.getId());
                    }

                    adsDatabase.deleteSent(list.toArray(new String[list.size()]));

                    if (requests.size() == impressionQuota) {
                        // Reschedule
                        trackingScheduler.schedule();
                    }
                }
            }
        });

    }


    /**
     * Display method of BatchAds.
     * @param activity    Activity (Not the Application Context)
     * @param placement   Placement id for the action
     * @param listener    AdDisplayListener for the current placement
     * @return            True if the asked ad module is displayed
     */
    public boolean displayAd(final Activity activity, final String placement, final AdDisplayListener listener) {
        boolean result = false;

        // Only the caller that flips the flag from false to true may continue; others get
        // onNoAdDisplayed posted to the main thread and a false result.
        if (!displaying.compareAndSet(false, true)) {
            Logger.error(false, "Batch.Ads.display called while another ad is being displayed.");
            RequestContext.getInstance().postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNoAdDisplayed();
                    }
                }
            });

            return result;
        }

        // Every path below returns through the finally block, which clears the displaying flag
        // even on early returns or exceptions.
        try {
            // Each early failure follows the same rule: log, post onNoAdDisplayed to the main
            // thread when a listener exists, and return false.
            if (activity == null) {
                Logger.error(false, "Batch.Ads.display called with a null activity.");
                RequestContext.getInstance().postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNoAdDisplayed();
                        }
                    }
                });

                return result;
            }

            if (placement == null) {
                Logger.error(false, "Batch.Ads.display called with a null placement reference.");
                RequestContext.getInstance().postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNoAdDisplayed();
                        }
                    }
                });

                return result;
            }

            if (!isAdActivityDeclared(RequestContext.getInstance().getContext())) {
                Logger.error(false, "Batch.Ads.display called without implementing the AdActivity. You must implement Batch AdActivity to display ads.");
                RequestContext.getInstance().postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNoAdDisplayed();
                        }
                    }
                });

                return result;
            }

            // Records whether AdActivity was actually started inside the block, so that the return
            // value can combine it with whether the block ran.
            final AtomicBoolean started = new AtomicBoolean(false);
            boolean ran = RequestContext.getInstance().runIfState(ContextState.READY, new Runnable() {
                @Override
                public void run() {
                    try {
                        Ad ad = adLoader.findAd(placement, true);

                        if (ad == null) {
                            started.set(false);
                            RequestContext.getInstance().postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoAdDisplayed();
                                    }
                                }
                            });

                            return;
                        } else if (displayedAds.containsKey(ad.getModuleId())) {
                            started.set(false);
                            Logger.error(false, "Batch.Ads.display : a runtime error ocurred during ad display, maybe you called Batch.Ads.display twice in a row?");
                            RequestContext.getInstance().postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoAdDisplayed();
                                    }
                                }
                            });

                            return;
                        }

                        Intent intent = new Intent(activity, AdActivity.class);
                        // AdActivity receives the ad and the placement through the "ba_ad" and
                        // "ba_placement" extras; overridePendingTransition(0, 0) removes the
                        // transition animation.
                        intent.putExtra("ba_ad", ad);
                        intent.putExtra("ba_placement", placement);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);

                        started.set(true);

                        // Only non-null listeners are stored, so an ad shown without a listener
                        // leaves no entry and does not block its own redisplay.
                        if (listener != null) {
                            displayedAds.put(ad.getModuleId(), listener);
                        }
                    } catch (Exception e) {
                        Logger.error("Error while starting AdActivity for placement " + placement, e);
                        RequestContext.getInstance().postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onNoAdDisplayed();
                                }
                            }
                        });

                        started.set(false);
                    }
                }
            });

            // When Batch is not READY the listener is notified through the activity's UI thread
            // rather than postOnMainThread.
            if (!ran) {
                Logger.error(false, "Batch.Ads.display called when Batch is not started, you must call Batch.onStart before any other action");
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoAdDisplayed();
                            }
                        }
                    });
                }
            }

            // Example: the context is READY but findAd returns null, so ran is true, started is
            // false and the method returns false.
            result = ran && started.get(); // specify that the ads was actually displayed
        } finally {
            displaying.set(false);
        }

        return result;
    }

    @Override
    public void onStart() {
        // The checks run in order and only the first failure is logged; any failure leaves the
        // database, tracking request and loader exactly as they were.
        if (!isAdActivityDeclared(RequestContext.getInstance().getContext())) {
            Logger.info("Batch.Ad not activated");
        } else if (!IntentValidator.hasUpToDatePlayServices(RequestContext.getInstance().getContext())) {
            Logger.error(false, "Batch.Ads : Batch Ads require Google Play Services up-to-date, more info: https://docs.example/");
        } else if (!AdvertisingId.isUsageAllowed()) {
            Logger.error(false, "Batch.Ads : Batch Ads requires AdvertisingId, you should allow usage in the Config. More info: https://docs.example/");
        } else if (!ClassAvailability.hasPermission("android.permission.ACCESS_NETWORK_STATE", RequestContext.getInstance().getContext())) {
            Logger.error(false, "Batch.Ads : Batch Ads requires the permission android.permission.ACCESS_NETWORK_STATE. More info: https://docs.example/");
        } else {
            try {
                // A missing or non-numeric quota parameter makes parseInt throw, which is caught
                // below before the database is reopened.
                impressionQuota = Integer.parseInt(Config.getInstance(RequestContext.getInstance().getContext()).getParameter("impressiontracker.batch.quantity"));

                // Closing first means a repeated onStart replaces the earlier database handle
                // instead of keeping two open.
                closeAdsDatabase();
                adsDatabase = new AdsDatabase(RequestContext.getInstance().getContext());
                adsDatabase.open();

                // The tracking request is created on the first successful start only and reused by
                // later starts.
                if (trackingScheduler == null) {
                    // Create our impression WS request
                    trackingScheduler = new ImpressionWsRequest(RequestContext.getInstance(), this);
                }

                // Reschedule queued impressions
                trackingScheduler.schedule();

                // Create our Impression Loader
                adLoader = automaticLoad ? new AutoAdLoader(adsDatabase) : new ManualAdLoader(adsDatabase);
            } catch (Exception e) {
                Logger.error("Error while starting impression tracking module", e);
            }
        }
    }

    public void onAdDisplayed(final Ad ad, final String placement) {
        RequestContext.getInstance().postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the display event to the listener registered for this ad's module id,
                // on the main thread; nothing happens when no listener is registered.
                AdDisplayListener wrapper = displayedAds.get(ad.getModuleId());
                if (wrapper != null) {
                    wrapper.onAdDisplayed();
                }
            }
        });
    }

    @Override
    public void onSendFailure(final List<RequestData> requests) {
        Logger.info("AdImpression : onSendFailure");

        RequestContext.getInstance().runLocked(new ContextListener() {
            @Override
            public void run(ContextState contextState) {
                if (contextState != ContextState.OFF) {
                    // Impressions that should not be retried are deleted as failed and the others
                    // are requeued for a later send; an empty group is skipped.
                    List<String> impressionsToRemove = new ArrayList<String>();
                    List<String> impressionsToKeep = new ArrayList<String>();

                    for (RequestData data : requests) {
                        if (!data.shouldRetry()) {
                            impressionsToRemove.add(data.getId());
                        } else {
                            impressionsToKeep.add(data.getId());
                        }
                    }

                    if (!impressionsToRemove.isEmpty()) {
                        adsDatabase.deleteFailed(impressionsToRemove.toArray(new String[impressionsToRemove.size()]));
                    }

                    if (!impressionsToKeep.isEmpty()) {
                        adsDatabase.requeue(impressionsToKeep.toArray(new String[impressionsToKeep.size()]));
                    }
                }
            }
        });
    }

    @Override
    public void onFinishing() {
        // Not handled
    }

    public void onAdPaused(final Ad ad, final String placement) {
        RequestContext.getInstance().postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the pause to the registered listener on the main thread; the entry
                // stays, since the ad may resume.
                AdDisplayListener wrapper = displayedAds.get(ad.getModuleId());
                if (wrapper != null) {
                    wrapper.onAdPaused();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Finishes the loader and drops it, so later loads, displays, impressions and clicks
        // depend on the next onStart to recreate it.
        if (adLoader != null) {
            adLoader.finish();
            adLoader = null;
        }
    }

    public void onAdDismissed(final Ad ad, final String placement) {
        RequestContext.getInstance().postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal ends the display: the listener is told and its entry removed, which
                // lets the same ad be displayed again later.
                AdDisplayListener wrapper = displayedAds.get(ad.getModuleId());
                if (wrapper != null) {
                    wrapper.onAdDismissed();
                    displayedAds.remove(ad.getModuleId());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        closeAdsDatabase();
    }

    public void onAdClicked(final Ad ad, final String placement) {
        // A click ends the display from the listener's point of view: it is reported as
        // onNoAdDisplayed and the entry is removed; with a null ad only the loader is told.
        if (ad != null) {
            RequestContext.getInstance().postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdDisplayListener wrapper = displayedAds.get(ad.getModuleId());
                    if (wrapper != null) {
                        wrapper.onNoAdDisplayed();
                        displayedAds.remove(ad.getModuleId());
                    }
                }
            });
        }

        adLoader.onAdClicked(ad, placement);
    }

    /**
     * Gets ads availability flag.
     *
     * @return 1 if ads have been setup properly and can be displayed, 0 otherwise.
     */
    public int getAdsAvailability() {
        // Returns an int flag rather than a boolean; a null context counts as not available.
        Context c = RequestContext.getInstance().getContext();
        if (c != null && canDisplayAds(c)) {
            return 1;
        } else {
            return 0;
        }
    }

    public Uri buildClickUrl(Ad ad, String placement) {
        Uri uri;

        try {
            // Starts from the ad's click URL and appends the advertising id and Android id when
            // known, plus the placement under "plt", e.g. placement "home" adds plt=home.
            UrlBuilder urlBuilder = new UrlBuilder(ad.getClickUrl(), null, null);

            String adId = Identifiers.getInstance(RequestContext.getInstance().getContext()).getAdvertisingId();
            if (adId != null) {
                urlBuilder.addParameter(IdentifierType.ADVERTISING_ID.key, adId);
            }

            String androidId = Identifiers.getInstance(RequestContext.getInstance().getContext()).getAndroidId();
            if (androidId != null) {
                urlBuilder.addParameter(IdentifierType.ANDROID_ID.key, androidId);
            }

            urlBuilder.addParameter("plt", placement);

            uri = Uri.parse(urlBuilder.build().toString());
        } catch (Exception e) {
            // Any failure while building falls back to the ad's raw click URL, without the added
            // parameters.
            Logger.error("Error while building click url", e);
            uri = Uri.parse(ad.getClickUrl());
        }

        return uri;
    }

}
