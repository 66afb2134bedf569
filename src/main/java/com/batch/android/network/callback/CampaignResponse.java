/*
 * Carries one campaign call result to a CampaignCallback: the placement asked about, its status,
 * message and error data, and lists of messages and ads to act on. Every list starts empty, so
 * callers can iterate without null checks. placement may be null, which hasPlacement reports.
 */
package com.batch.android.network.callback;

import com.batch.android.EventData;
import com.batch.android.Message;
import com.batch.android.core.CampaignAd;
import com.batch.android.core.CampaignStatus;

import java.util.ArrayList;
import java.util.List;

public final class CampaignResponse {

    public String placement;

    public Message message;
    public EventData error;
    public List<CampaignAd> conditionalAds = new ArrayList<CampaignAd>();
    /**
     * CampaignCallbackImpl reads this to choose between success, sending conditional ads and
     * reporting an error for the placement.
     */
    public CampaignStatus status;

    /**
     * List of messages from the result campaign, not linked to the placement.
     */
    public List<Message> messages = new ArrayList<Message>();

    public List<CampaignAd> displayAds = new ArrayList<CampaignAd>();
    public List<Message> displayMessages = new ArrayList<Message>();
    public List<Message> startMessages = new ArrayList<Message>();

    public CampaignResponse(String placement) {
        this.placement = placement;
    }

    public boolean hasDisplayAds() {
        return !displayAds.isEmpty();
    }

    public boolean hasPlacement() {
        return (placement != null);
    }

    public boolean hasConditionalAds() {
        return !conditionalAds.isEmpty();
    }
}
