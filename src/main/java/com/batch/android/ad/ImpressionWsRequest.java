/*
 * Tracks ad impressions through the shared WebServiceRequest flow. It passes the context and
 * listener to the base class, supplies the name string that class asks for, and builds the
 * ResultCode from the response data.
 */
package com.batch.android.ad;

import com.batch.android.WebServiceRequests;
import com.batch.android.core.ResultCode;
import com.batch.android.webservice.RequestData;
import com.batch.android.webservice.WebServiceRequest;
import com.batch.android.request.RequestContext;
import com.batch.android.network.callback.AdsCallback;

import java.util.List;

/**
 *  Ad Impression Tracking WS request
 */
public class ImpressionWsRequest extends WebServiceRequest
{
    public ImpressionWsRequest( RequestContext p_context, WebServiceRequest.RequestListener p_listener )
    {
        super( p_context, p_listener );
    }
    
    @Override
    protected String getWsName()
    {
        return "ba_impression_ws_finished";
    }

    @Override
    protected ResultCode buildFromResponse( List<RequestData> p_data, AdsCallback p_callback )
    {
        // There is no impression-specific parsing here: the result comes entirely from the shared
        // helper, with the request context passed along.
        return WebServiceRequests.buildResultCode( context, p_data, p_callback );
    }
}
