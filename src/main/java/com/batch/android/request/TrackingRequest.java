/*
 * Builds a tracking request from a list of event records. The constructor rejects a null or empty
 * list and keeps its own copy. toJson writes each event's id, formatted date, name, optional
 * second date, params and optional session, then files it under "new" or "old" inside "evts"
 * according to the event's old flag. Either array is omitted when it has no entries.
 */
package com.batch.android.request;

import android.content.Context;

import com.batch.android.core.DateUtils;
import com.batch.android.event.RequestData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a tracking request.
 *
 */
public class TrackingRequest
    extends Request
{
    /**
     * List of all events to track
     */
    private List<RequestData> events;

    /**
     * @param context
     *            Application context
     * @param events
     *            List of all events to track
     */
    public TrackingRequest(Context context, List<RequestData> events)
    {
        super(context, RequestType.TRACKING);
        if (events == null || events.isEmpty()) {
            // An empty list is treated like null, so every built request carries at least one
            // event.
            throw new NullPointerException("Empty events");
        }

        this.events = new ArrayList<RequestData>(events);
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();
        JSONObject evtsJson = new JSONObject();
        JSONArray newArray = new JSONArray();
        JSONArray oldArray = new JSONArray();
        JSONObject evtJson;

        for (RequestData event : events) {
            evtJson = new JSONObject();
            Calendar cal = Calendar.getInstance(event.getTimeZone());
            cal.setTime(event.getDate());

            evtJson.put("id", event.getId());
            evtJson.put("date", DateUtils.format(cal.getTime()));
            evtJson.put("name", event.getName());

            Date sDate = event.getSecondDate();
            if (sDate != null)
            {
                evtJson.put("sDate", DateUtils.format(sDate));
            }

            String params = event.getParams();
            if (params == null)
            {
                evtJson.put("params", JSONObject.NULL);
            }
            else
            {
                // The stored params string is parsed as JSON here, so invalid text throws
                // JSONException and aborts the whole request. Null params become an explicit JSON
                // null.
                evtJson.put("params", new JSONObject(params));
            }

            String session = event.getSession();
            if (session != null)
            {
                evtJson.put("session", session);
            }

            // Each event lands in exactly one of the two arrays, depending only on its old flag.
            if (event.isOld())
            {
                oldArray.put(evtJson);
            }
            else
            {
                newArray.put(evtJson);
            }

            // The timestamp is put after the object has joined its array. Because the array keeps
            // a reference to that object, "ts" is still serialized.
            evtJson.put("ts", event.getTimestamp());
        }

        if (newArray.length() > 0)
        {
            evtsJson.put("new", newArray);
        }
        if (oldArray.length() > 0)
        {
            evtsJson.put("old", oldArray);
        }

        json.put("evts", evtsJson);

        return json;
    }
}
