/*
 * Default handler for campaign results. It hands messages to the request context or to the
 * ModuleManager singleton, posts requests that send display ads and conditional ads onto the
 * RequestContext, and reports the placement's outcome as an event or an event error. The steps run
 * in a fixed order: start messages, display messages, display ads, internal messages, then the
 * placement result. A call failure without a placement is ignored.
 */
package com.batch.android.network.callback.impl;

import com.batch.android.BatchError;
import com.batch.android.Message;
import com.batch.android.WebServiceRequests;
import com.batch.android.core.CampaignStatus;
import com.batch.android.runtime.RequestContext;
import com.batch.android.modules.ModuleManager;
import com.batch.android.network.callback.CampaignCallback;
import com.batch.android.network.callback.CampaignResponse;

/**
 * Default campaign callback
 */
public final class CampaignCallbackImpl implements CampaignCallback {

    private RequestContext runtimeManager;

    public CampaignCallbackImpl(RequestContext rtm){
        if (rtm == null) {
            throw new NullPointerException("runtimeManager==null");
        }

        this.runtimeManager = rtm;
    }

    @Override
    public void onCampaign(final CampaignResponse response) {
        // Start messages
        if (!response.startMessages.isEmpty()) {
            for (Message m : response.startMessages) {
                // Start messages go to the request context, while the other message lists go to
                // ModuleManager.
                this.runtimeManager.postMessage(m);
            }
        }

        // Present messages
        if (!response.displayMessages.isEmpty()) {
            for (Message m : response.displayMessages) {
                ModuleManager.getInstance().handleMessage(m);
            }
        }

        // Display Ads
        if (response.hasDisplayAds()) { // No need to send anything if there are no display ads
            // The send is posted to the request context instead of running inside this callback.
            this.runtimeManager.post(new Runnable() {
                @Override
                public void run() {
                    WebServiceRequests.sendDisplayAds(runtimeManager, response.displayAds);
                }
            });
        }

        // Internal messages
        for (Message m : response.messages) {
            ModuleManager.getInstance().handleMessage(m);
        }

        // Placement ?
        if (response.hasPlacement()) {
            if (response.status == CampaignStatus.SUCCESS) {
                ModuleManager.getInstance().onEvent(response.placement, response.message);
            } else if (response.status == CampaignStatus.CONDITIONAL && response.hasConditionalAds()) {
                this.runtimeManager.post(new Runnable() {
                    @Override
                    public void run() {
                        WebServiceRequests.sendConditionalAds(runtimeManager, response.placement, response.conditionalAds);
                    }
                });
            } else {
                BatchError rawError;

                // Only INVALID maps to INVALID_CODE; any other status, null included, becomes
                // UNEXPECTED_ERROR.
                if(response.status == CampaignStatus.INVALID){
                    rawError = BatchError.INVALID_CODE;
                } else {
                    rawError = BatchError.UNEXPECTED_ERROR;
                }

                ModuleManager.getInstance().onEventError(response.placement, rawError, response.error);
            }
        }
    }

    @Override
    public void onCampaignError(BatchError e, String placement) {
        // An error with no placement has nowhere to be reported and is dropped.
        if (placement != null) {
            ModuleManager.getInstance().onEventError(placement, e, null);
        }
    }
}
