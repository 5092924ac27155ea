/*
 * Sends a Volley GET request and parses the response body into a JSONArray for the success
 * listener. If decoding or parsing fails, a ParseError goes to the error listener instead.
 */
package com.raldavex.clickoncomics.widgets;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayRequest extends JsonRequest<JSONArray> {
    public JsonArrayRequest(String url, JSONObject jsonRequest,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The method is always GET. A given JSON object is sent as its string form, and null means
        // no body.
        super(Request.Method.GET, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> responseResult;
        try {
            // Decodes the raw bytes with the charset that the response headers name.
            String jsonResponse = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the response's cache headers.
            responseResult = Response.success(new JSONArray(jsonResponse),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Failures are returned as error responses, not thrown.
            responseResult = Response.error(new ParseError(e));
        } catch (JSONException je) {
            responseResult = Response.error(new ParseError(je));
        }
        return responseResult;
    }
}
