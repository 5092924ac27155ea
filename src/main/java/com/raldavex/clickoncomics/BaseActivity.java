package com.raldavex.clickoncomics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raldavex.clickoncomics.Constants.ParamsKeys;
import com.raldavex.clickoncomics.Constants.SharedPreferenceKeys;
import com.raldavex.clickoncomics.Constants.VolleyTags;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.utils.Logger;
import com.raldavex.clickoncomics.utils.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for screens that talk to the server through Volley. Subclasses must call setVolleyListener
 * before any requestVolley call, because every response and error path calls the listener without
 * a null check.
 */
public class BaseActivity extends AppCompatActivity {

    protected final static String TAG = BaseActivity.class.getSimpleName();
    private OnVolleyResponseListener mVolleyResponseListener;
    /**
     * 86,400,000 ms. The product stays within int range, so the int arithmetic does not overflow
     * before widening to long.
     */
    private final static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = (Application) getApplication();
        // The tracker is fetched once here, so setScreenName only works after onCreate has run.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Sets volley response listener
     *
     * @param listener a listener that is implemented by the caller
     */
    protected void setVolleyListener(OnVolleyResponseListener listener) {
        mVolleyResponseListener = listener;
    }

    /**
     * Gets current network connection status
     *
     * @return Network connection status true - connected, false - not connected
     */
    protected boolean isNetworkAvailable() {
        boolean result;
        ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A null active network means no connection. An active network that is not yet connected
        // counts as unavailable too.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            result = true;
        } else {
            result = false;
            // Side effect: every false result already shows the connection toast, so callers
            // should not show their own.
            showToast(R.string.internet_problem);
        }
        return result;
    }

    /**
     * Hide keyboard if it's on screen
     */
    protected void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Volley network request generic function
     *
     * @param tag         volley tags enum
     * @param url         url end point
     * @param method      http request method
     * @param requestObject request body json object
     * @param msg         progress dialog message
     */
    public void requestVolley(final VolleyTags tag, String url, int method, JSONObject requestObject, String msg) {
        Logger.d(TAG, url);
        hideKeyboard();
        final ProgressDialog pDialog;
        // An empty or null msg means the request runs with no blocking dialog. Both listeners
        // check pDialog for null before dismissing it.
        if (!TextUtils.isEmpty(msg)) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(msg);
            pDialog.show();
        } else {
            pDialog = null;
        }

        // With no network the method returns without calling the listener, and a dialog shown
        // above is dismissed.
        if (isNetworkAvailable()) {
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(method, url, requestObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if ((pDialog != null) && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // The tag is removed from the app queue before the listener runs, so a
                            // listener that starts a new request with the same tag is not affected
                            // by this removal.
                            Application.removeFromQueue(tag.tag);
                            try {
                                // A body without a success field counts as success. A false
                                // success shows the server's info text and never reaches the
                                // listener's OnSuccess.
                                if (response.has(ParamsKeys.SUCCESS.key)) {
                                    if (response.getBoolean(ParamsKeys.SUCCESS.key)) {
                                        Logger.d(TAG, response.toString());
                                        mVolleyResponseListener.OnSuccess(tag, response);
                                    } else {
                                        // getString throws if info is missing. The catch below
                                        // then reports a ParseError to the listener.
                                        String errorMessage = response.getString(ParamsKeys.INFO.key);
                                        Logger.e(TAG, "Error: " + errorMessage);
                                        showToast(errorMessage);
                                    }
                                } else {
                                    Logger.d(TAG, response.toString());
                                    mVolleyResponseListener.OnSuccess(tag, response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mVolleyResponseListener.OnError(tag, new ParseError(e));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Application.removeFromQueue(tag.tag);
                    if ((pDialog != null) && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Logger.e(TAG, "Error: " + error.getMessage());
                    // The raw error message is shown first, and then a second, specific toast
                    // follows for auth and server errors.
                    showToast(error.getMessage());
                    // An auth failure sends the user to sign in on a fresh task and clears the
                    // stored token. The listener's OnError is skipped in this case.
                    if (error instanceof AuthFailureError) {
                        showToast(getString(R.string.authentication_error));
                        Intent intent = new Intent(BaseActivity.this, SignInActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        PreferencesManager.set(BaseActivity.this, Constants.USER_PREFERENCES
                                , SharedPreferenceKeys.USER_OAUTH_TOKEN, (String) null);
                    } else {
                        mVolleyResponseListener.OnError(tag, error);
                    }
                    if (error instanceof ServerError) {
                        showToast(getString(R.string.surge_messed_up));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are copied because the base map may not be modifiable. With no
                    // stored token the request goes out without Authorization.
                    Map<String, String> headers = new HashMap<>(super.getHeaders());
                    String oauthToken = PreferencesManager.getString(BaseActivity.this
                            , Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN);
                    if (!TextUtils.isEmpty(oauthToken)) {
                        // This overload sends the header as Token oauth_token="…". The array
                        // overload below uses Token token="…" instead.
                        headers.put(ParamsKeys.AUTHORIZATION.key, "Token oauth_token=\"" + oauthToken + "\"");
                    }
                    return headers;
                }
            };

            Application.addToRequestQueue(jsonObjRequest, tag.tag);
        } else if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    private void showProgressBar() {
        // Assumes the layout contains action_bar_layout with toolbar_progress_bar inside it.
        // Otherwise findViewById returns null and this throws.
        findViewById(R.id.action_bar_layout).findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(String tag) {
        Application.removeFromQueue(tag);
        // The shared toolbar spinner stays visible until every queued request has finished, not
        // just this one.
        if (Application.isQueueEmpty()) {
            findViewById(R.id.action_bar_layout).findViewById(R.id.toolbar_progress_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Array GET with a cache gate. When skipCache is false and the cached data is still fresh, no
     * request is sent and OnError(tag, null) is reported instead. With no network, a
     * NoConnectionError is reported.
     */
    public void requestVolley(final VolleyTags tag, String url, boolean skipCache) {
        Logger.d(TAG, url);
        hideKeyboard();

        if (skipCache || cacheTimeExpired(tag)) {
            if (isNetworkAvailable()) {
                showProgressBar();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                hideProgressBar(tag.tag);
                                Logger.d(TAG, response.toString());
                                mVolleyResponseListener.OnSuccess(tag, response);
                                // The timestamp is stamped only after the listener has handled the
                                // data, so a failed request never marks the cache as fresh.
                                setCacheTime(tag);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(TAG, "Error: " + error.getMessage());
                        showToast(error.getMessage());
                        hideProgressBar(tag.tag);
                        if (error instanceof AuthFailureError) {
                            showToast(getString(R.string.authentication_error));
                            Intent intent = new Intent(BaseActivity.this, SignInActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            PreferencesManager.set(BaseActivity.this, Constants.USER_PREFERENCES
                                    , SharedPreferenceKeys.USER_OAUTH_TOKEN, (String) null);
                        } else {
                            mVolleyResponseListener.OnError(tag, error);
                        }
                        if (error instanceof ServerError) {
                            showToast(getString(R.string.surge_messed_up));
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>(super.getHeaders());
                        String oauthToken = PreferencesManager.getString(BaseActivity.this
                                , Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN);
                        if (!TextUtils.isEmpty(oauthToken)) {
                            headers.put(ParamsKeys.AUTHORIZATION.key, "Token token=\"" + oauthToken + "\"");
                        }
                        return headers;
                    }
                };
                // 20 s timeout with the default retry count. A backoff multiplier of 1.0 keeps the
                // timeout at 20 s on every retry.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
                Application.addToRequestQueue(jsonArrayRequest, tag.tag);
            } else {
                // No request is sent, but the listener hears of it, so a screen can stop its
                // refresh spinner.
                mVolleyResponseListener.OnError(tag, new NoConnectionError());
            }
        } else {
            // A null error here means "served from cache". Listeners must handle a null
            // VolleyError.
            mVolleyResponseListener.OnError(tag, null);
        }
    }

    /**
     * Sets time stamp for data caching.
     * @param tag volley tag to know which cache time does this call belong to
     */
    private void setCacheTime(VolleyTags tag) {
        // Only GET_PUBLISHERS_CHARACTERS has a cache timestamp. For every other tag, calling this
        // does nothing.
        if (tag == VolleyTags.GET_PUBLISHERS_CHARACTERS) {
            PreferencesManager.set(this, Constants.APP_PREFERENCES
                    , SharedPreferenceKeys.PUBLISHERS_CHARACTERS_TIME, System.currentTimeMillis());
        }
    }

    /**
     * Checks time stamp and condition for said stamp.
     * @param tag volley tag to know which cache time does this call have to check
     * @return true if cache time needs to be updated, false if not
     */
    private boolean cacheTimeExpired(VolleyTags tag) {
        if (tag == VolleyTags.GET_PUBLISHERS_CHARACTERS) {
            long lastCallTime = PreferencesManager.getLong(this, Constants.APP_PREFERENCES
                    , SharedPreferenceKeys.PUBLISHERS_CHARACTERS_TIME);
            // Example: a call made 23 h ago is under 86,400,000 ms, so the cache is still fresh.
            // If the stored time were in the future, the difference would be negative and the
            // cache would also count as fresh.
            if ((System.currentTimeMillis() - lastCallTime) < ONE_DAY_MILLIS) {
                return false;
            }
        }

        // Tags without a cache rule always count as expired, so they always go to the network.
        return true;
    }

    /**
     * Shows toast of given message if it's not null or empty
     *
     * @param message toast message
     */
    protected void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows toast of given message if it's not null or empty
     *
     * @param id resource string id
     */
    protected void showToast(@StringRes int id) {
        // getString throws for an unknown resource id. The empty check only guards against empty
        // resource text.
        String message = getString(id);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets screen name in analytics and sends a screen view hit
     * @param name screen name
     */
    protected void setScreenName(String name) {
        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
