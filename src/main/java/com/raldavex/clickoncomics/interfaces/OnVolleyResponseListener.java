/*
 * Callback for Volley requests that hands a tag naming the request to OnSuccess with its response,
 * or to OnError with the VolleyError.
 */
package com.raldavex.clickoncomics.interfaces;

import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.Constants;

/**
 * @Description: Volley related Listener
 */

public interface OnVolleyResponseListener
{
    void OnSuccess(Constants.VolleyTags volleyTag, Object response);
    void OnError(Constants.VolleyTags volleyTag, VolleyError error);
}
