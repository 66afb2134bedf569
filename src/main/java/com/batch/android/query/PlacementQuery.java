/*
 * Turns a placement response into ads, the resources they download, per-placement ad lists,
 * per-type display rules and a list of bundle names. The constructor runs three parsers in turn:
 * modules with their placements, then module-type rules, then bundles. Each parser catches its own
 * exceptions and only logs them, so a bad section leaves its collections partly filled while the
 * other sections still load; only a bad "id" in the base constructor makes construction fail. The
 * getters hand out the live collections.
 */
package com.batch.android.query;

import android.content.Context;

import com.batch.android.ad.Ad;
import com.batch.android.ad.Resource;
import com.batch.android.core.Logger;
import com.batch.android.display.DisplayConditions;
import com.batch.android.display.MessageType;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementQuery extends Query {
    private List<Ad> ads = new ArrayList<>();

    /**
     * Keys are placement names. Each list keeps the order of that placement's "modules" array and
     * may be empty when none of its ids matched a parsed ad. The same Ad instance can sit in
     * several lists.
     */
    private Map<String, List<Ad>> adsByPlacement = new HashMap<>();

    /**
     * All module's media we're interested in
     */
    private Set<Resource> resources = new HashSet<>();

    /**
     * Conditions on module types
     */
    private Map<MessageType, DisplayConditions> moduleRules = new HashMap<>();

    /**
     * Raw data about bundles
     */
    private List<String> bundles = new ArrayList<>();

    public PlacementQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.PLACEMENT, json);

        // Fills ads, resources and adsByPlacement in one pass; the next two parsers write separate
        // fields, so a failure here does not stop them.
        parseModules(json);
        parseModuleRules(json);
        parseBundles(json);
    }

    /**
     * Create the resource of a module
     */
    private Resource createResource(String id, JSONObject json) throws JSONException {
        // Both keys are required; a missing one throws, and the catch in parseModules then ends
        // module parsing at that ad.
        String url = json.getString("url");
        String md5 = json.getString("md5");

        return new Resource(id, url, md5);
    }

    private void parseBundles(JSONObject json) {
        try {
            // An error part way through keeps the names already added.
            if (json.has("bundles") && !json.isNull("bundles")) {
                JSONArray bundlesArray = json.getJSONArray("bundles");
                for (int i = 0; i < bundlesArray.length(); i++) {
                    bundles.add(bundlesArray.getString(i));
                }
            }
        } catch (Exception e) {
            Logger.error("Error while parsing bundles to test", e);
        }
    }

    /**
     * Parse the modules and their placements
     */
    private void parseModules(JSONObject json) {
        try {
            JSONArray modules = json.getJSONArray("modules");
            // Index of parsed ads by id, used below to resolve each placement's module references.
            // A later module with the same id replaces the earlier entry here while both stay in
            // ads.
            Map<String, Ad> idToAd = new HashMap<>();
            for(int i = 0; i < modules.length(); i++) {
                JSONObject jsonAd = modules.getJSONObject(i);
                String type = jsonAd.getString("type");

                // Modules of a type MessageType does not recognise are skipped before any other
                // field is read, so they never reach ads, resources or any placement.
                if (MessageType.fromValue(type) == null) {
                    Logger.error("Got a module of unknown type : " + type);
                    continue;
                }

                // parseAd needs id, viewableId, campaignId, template, clickUrl and content; any
                // missing one throws, and the outer catch logs it and drops all remaining modules
                // and every placement.
                Ad ad = parseAd(jsonAd);
                idToAd.put(ad.getId(), ad);
                this.ads.add(ad);

                // The ad is already recorded above, so a missing or bad "resource" leaves it in
                // ads and idToAd with no resource or listener, and the loop stops here.
                JSONObject jsonResource = jsonAd.getJSONObject("resource");
                Resource resource = createResource(ad.getId(), jsonResource);

                this.resources.add(resource);
                ad.setListener(resource);
            }

            // Placements are read only after every module, so each id can be looked up in idToAd;
            // a failure in the module loop skips this whole block.
            JSONArray placements = json.getJSONArray("placements");
            for (int i = 0; i < placements.length(); i++) {
                JSONObject jsonPlacement = placements.getJSONObject(i);
                String placementName = jsonPlacement.getString("placement");

                List<Ad> placementAds = new ArrayList<>();
                // Registered before its modules are read, so a placement is in the map even when
                // all its ids are unknown; a repeated placement name replaces the earlier list.
                this.adsByPlacement.put(placementName, placementAds);

                JSONArray placementModules = jsonPlacement.getJSONArray("modules");
                for (int j = 0; j < placementModules.length(); j++) {
                    JSONObject moduleInfo = placementModules.getJSONObject(j);

                    String id = moduleInfo.getString("id");

                    // Example: a placement listing ids "a" and "b" where only "a" was a known-type
                    // module gets a list holding just the "a" ad, with one error logged for "b".
                    Ad currentAd = idToAd.get(id);
                    if (currentAd == null) {
                        Logger.error("Unable to retrieve ad for placement " + placementName + " with id " + id + ". Ignoring");
                        continue;
                    }

                    if (moduleInfo.has("rules") && !moduleInfo.isNull("rules")) {
                        // Rules are stored on the shared Ad under the placement name, so one ad
                        // can carry different conditions in different placements.
                        DisplayConditions conds = parseRules(moduleInfo.getJSONObject("rules"));
                        currentAd.setCondition(placementName, conds);
                    }

                    placementAds.add(currentAd);
                }
            }
        } catch (Exception e) {
            Logger.error("Error while parsing ads response", e);
        }
    }

    /**
     * Raw parsing of module filters
     */
    private void parseModuleRules(JSONObject json) {
        try {
            if (json.has("moduleRules") && !json.isNull("moduleRules")) {
                JSONArray moduleRulesJSON = json.getJSONArray("moduleRules");
                for (int i = 0; i < moduleRulesJSON.length(); i++) {
                    JSONObject moduleRuleJSON = moduleRulesJSON.getJSONObject(i);
                    // Each entry needs "moduleType" and "rules"; a missing one throws and drops
                    // the remaining entries. A later entry of the same type replaces the earlier
                    // one.
                    MessageType type = MessageType.fromValue(moduleRuleJSON.getString("moduleType"));

                    DisplayConditions rules = parseRules(moduleRuleJSON.getJSONObject("rules"));

                    moduleRules.put(type, rules);
                }
            }
        } catch (Exception e) {
            Logger.error("Error while parsing module type conditions", e);
        }
    }

    private Ad parseAd(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String viewableId = json.getString("viewableId");
        long campaignId = json.getLong("campaignId");
        String template = json.getString("template");

        String clickUrl = json.getString("clickUrl");

        JSONObject content = json.getJSONObject("content");

        return new Ad(id, viewableId, campaignId, template, clickUrl, content);
    }

    private DisplayConditions parseRules(JSONObject rulesJSON) throws JSONException {
        if (rulesJSON == null) {
            return new DisplayConditions();
        }

        // Absent or null counters default to 0 and absent bundle lists stay null rather than
        // empty. Example: {"lifetime":3} gives lifetime 3, daily 0 and both lists null.
        int lifetime = 0;
        if (rulesJSON.has("lifetime") && !rulesJSON.isNull("lifetime")) {
            lifetime = rulesJSON.getInt("lifetime");
        }

        int daily = 0;
        if (rulesJSON.has("daily") && !rulesJSON.isNull("daily")) {
            daily = rulesJSON.getInt("daily");
        }

        List<String> deliveryConditions = null;
        // "installedBundles" becomes the third constructor argument and "notInstalledBundles" the
        // fourth.
        if (rulesJSON.has("installedBundles") && !rulesJSON.isNull("installedBundles")) {
            deliveryConditions = new ArrayList<>();
            JSONArray array = rulesJSON.getJSONArray("installedBundles");
            for (int i = 0; i < array.length(); i++) {
                String bundle = array.getString(i);
                deliveryConditions.add(bundle);
            }
        }

        List<String> deliveryBlacklist = null;
        if (rulesJSON.has("notInstalledBundles") && !rulesJSON.isNull("notInstalledBundles")) {
            deliveryBlacklist = new ArrayList<>();
            JSONArray array = rulesJSON.getJSONArray("notInstalledBundles");
            for (int i = 0; i < array.length(); i++) {
                String bundle = array.getString(i);
                deliveryBlacklist.add(bundle);
            }
        }

        return new DisplayConditions(
            lifetime,
            daily,
            deliveryConditions,
            deliveryBlacklist
        );
    }

    /**
     * Returns the internal map itself, so changes made by a caller are seen by every holder of
     * this query; the other getters below behave the same way.
     */
    public Map<String, List<Ad>> getAdsByPlacement() {
        return adsByPlacement;
    }

    public Set<Resource> getResources() {
        return resources;
    }

    public Map<MessageType, DisplayConditions> getModuleRules() {
        return moduleRules;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public List<String> getBundles() {
        return bundles;
    }
}
