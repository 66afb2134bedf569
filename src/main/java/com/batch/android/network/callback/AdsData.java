/*
 * Bundles the parsed result of a module call: the distinct ads, the ads grouped by placement, the
 * resources to fetch, display conditions per message type, and the placement list. The constructor
 * rejects null for every argument except placements. The collections are stored as given, not
 * copied, and the public fields stay writable afterwards.
 */
package com.batch.android.network.callback;

import com.batch.android.ad.Ad;
import com.batch.android.ad.Resource;
import com.batch.android.display.DisplayConditions;
import com.batch.android.display.MessageType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdsData {
    public List<Ad> uniqueAds;
    public Map<String,List<Ad>> adsByPlacement;
    public Set<Resource> resources;
    public Map<MessageType, DisplayConditions> moduleConditions;
    public List<String> placements;

    public AdsData(
            List<Ad> uniqueAds,
            Map<String, List<Ad>> adsByPlacement,
            Set<Resource> resources,
            Map<MessageType, DisplayConditions> moduleConditions,
            List<String> placements) {

        if (adsByPlacement == null) {
            throw new NullPointerException("ads==null");
        }

        if (resources == null) {
            throw new NullPointerException("resources==null");
        }

        if (moduleConditions == null) {
            throw new NullPointerException("moduleConditions==null");
        }

        if (uniqueAds == null) {
            throw new NullPointerException("uniqueAds==null");
        }

        this.uniqueAds = uniqueAds;
        this.adsByPlacement = adsByPlacement;
        this.resources = resources;
        this.moduleConditions = moduleConditions;
        // placements is the only argument allowed to be null, so readers of this field must handle
        // null.
        this.placements = placements;
    }
}
