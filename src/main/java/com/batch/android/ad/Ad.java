package com.batch.android.ad;

import com.batch.android.core.Logger;
import com.batch.android.display.MessageType;
import com.batch.android.display.Module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code Ad} object represents a {@link Module} of type {@link MessageType#ADS}. An
 * {@code Ad} is made of:
 * <ul>
 * <li> A {@code viewableId} identifying the associated resources.
 * <li> A {@code layoutId} identifying the layout used to display it.
 * <li> {@code parameters} defining the ad.
 * </ul>
 */
public final class Ad extends Module implements Serializable
{
    /**
     * Identifier of the resource associated with this ad.
     */
    private String viewableId;

    /**
     * {@code Resource} listener for this ad.
     */
    private Resource listener;

    /**
     * Flag used to determine if the resource is displayable
     */
    private boolean ready;

    /**
     * {@link AdTemplate} layout identifier for this ad.
     */
    private String layoutId;

    /**
     * The click URL
     */
    private String clickUrl;

    /**
     * The serialized parameters of this ad.
     */
    private String parameters;

    /**
     * The timestamp of this ad (used as id).
     */
    private long timestamp;

    /**
     * Create a new {@code Ad}.
     *
     * @param id         the identifier of this {@code Module}.
     * @param viewableID identifier of the associated resource
     * @param timestamp  used as identifier
     * @param layoutId   the id of the layout
     * @param clickUrl   the click url of the ad
     * @param parameters the parameters of the ad
     */
    public Ad(String id, String viewableID, long timestamp, String layoutId, String clickUrl, JSONObject parameters)
    {
        // The ad starts not ready. setReady must be called once its resource is available.
        super(id, MessageType.ADS);

        ready = false;

        // viewableID, layoutId, parameters and clickUrl are all required. Any null aborts
        // construction with a NullPointerException.
        if (viewableID == null) {
            throw new NullPointerException("viewableID==null");
        }

        if (layoutId == null) {
            throw new NullPointerException("layoutId==null");
        }

        if (parameters == null) {
            throw new NullPointerException("parameters==null");
        }

        if (clickUrl == null) {
            throw new NullPointerException("clickURL==null");
        }

        this.viewableId = viewableID;
        this.timestamp = timestamp;
        this.layoutId = layoutId;
        this.clickUrl = clickUrl;
        // Parameters are kept as a JSON string because JSONObject is not Serializable, and the Ad
        // is passed through Intent extras and saved state.
        this.parameters = parameters.toString();
    }

    @Override
    public String getModuleId()
    {
        // The timestamp, not the module id given to the constructor, is used as this module's id.
        return String.valueOf(timestamp);
    }

    /**
     * Get ID of attached resource
     */
    public String getViewableId()
    {
        return viewableId;
    }

    /**
     * Set an associated resource listener
     */
    public void setListener(Resource listener)
    {
        this.listener = listener;
    }

    /**
     * Set the ready state
     */
    public void setReady(boolean ready)
    {
        Logger.debug("Ad ready : " + getId());

        this.ready = ready;
    }

    /**
     * Get identifier for {@code AdLayout}.
     *
     * @return String identifier for {@link AdTemplate}
     */
    public String getLayoutId()
    {
        return layoutId;
    }

    /**
     * Get timestamp.
     */
    public long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * Get the click URL
     *
     * @return click URL
     */
    public String getClickUrl()
    {
        return clickUrl;
    }

    /**
     * Get deserialized parameters
     */
    public JSONObject getParameters()
    {
        // Each call parses a new object, so edits to the result do not change the ad. A parse
        // failure yields an empty object rather than null.
        try {
            return new JSONObject(parameters);
        }
        catch (JSONException e) {
            Logger.error("Error while serialazing parameters", e);
            return new JSONObject();
        }
    }

    /**
     * Whenever the ad is ready for display
     */
    public boolean isReady()
    {
        return ready;
    }

    /**
     * Get the {@code Resource} listener
     */
    public Resource getListener()
    {
        return listener;
    }
}
