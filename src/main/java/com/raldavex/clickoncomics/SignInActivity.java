/*
 * Signs a user in with email and password. A non-empty stored OAuth token skips the form and opens
 * the main screen at once. Otherwise the button or the keyboard Done action validates the trimmed
 * fields and posts them as JSON. A response carrying data stores its token and opens the main
 * screen, and the response's info text is shown as a toast.
 */
package com.raldavex.clickoncomics;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.Constants.ParamsKeys;
import com.raldavex.clickoncomics.Constants.SharedPreferenceKeys;
import com.raldavex.clickoncomics.Constants.Urls;
import com.raldavex.clickoncomics.Constants.VolleyTags;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.utils.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements OnVolleyResponseListener, View.OnClickListener {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    /**
     * Trimmed input, set by isInputValid and read by requestSignIn.
     */
    private String mEmail;
    private String mPassword;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any non-empty token counts as signed in. finish() takes this screen off the back stack.
        if (!TextUtils.isEmpty(PreferencesManager.getString(this, Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_sign_in);

            mEmailEditText = (EditText) findViewById(R.id.email_edit_text);
            mPasswordEditText = (EditText) findViewById(R.id.password_edit_text);

            // Only the Done action submits and is reported as handled. Other editor actions fall
            // through.
            mPasswordEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestSignIn();
                    handled = true;
                }
                return handled;
            });

            findViewById(R.id.sign_in_button).setOnClickListener(this);
            // Rendered as HTML. LinkMovementMethod makes the anchor tappable.
            String signUpText = "New User? <a href='https://www.reader-portal.example/signup'>Sign Up Now!</a>";
            ((TextView) findViewById(R.id.sign_up_text)).setText(Html.fromHtml(signUpText));
            ((TextView) findViewById(R.id.sign_up_text)).setMovementMethod(LinkMovementMethod.getInstance());
            setVolleyListener(this);
        }
    }

    /**
     * Checks both fields every time so both can show errors. Focus goes to the first bad field: if
     * both are empty, each gets an error and focus stays on email.
     */
    private boolean isInputValid() {
        boolean isInputValid = true;

        mEmail = mEmailEditText.getText().toString().trim();
        mPassword = mPasswordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(mEmail)) {
            isInputValid = false;
            mEmailEditText.setError(getString(R.string.email_empty));
            mEmailEditText.requestFocus();
        } else if (!isValidEmail(mEmail)) {
            isInputValid = false;
            mEmailEditText.setError(getString(R.string.invalid_email));
            mEmailEditText.requestFocus();
        }

        if (TextUtils.isEmpty(mPassword)) {
            if (isInputValid) {
                mPasswordEditText.requestFocus();
            }
            isInputValid = false;
            mPasswordEditText.setError(getString(R.string.password_empty));
        }
        return isInputValid;
    }

    private boolean isValidEmail(CharSequence target) {
        // The whole string must match the platform email pattern.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The body has the form {session: {email, password}} under ParamsKeys names. If building it
     * throws, null is sent instead. The last argument is the progress message.
     */
    private void requestSignIn() {
        if (isInputValid()) {
            JSONObject requestObject = new JSONObject();
            try {
                JSONObject sessionJSONObject = new JSONObject();
                sessionJSONObject.put(ParamsKeys.EMAIL.key, mEmail);
                sessionJSONObject.put(ParamsKeys.PASSWORD.key, mPassword);

                requestObject.put(ParamsKeys.SESSION.key, sessionJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
                requestObject = null;
            }
            requestVolley(VolleyTags.LOGIN, Urls.LOGIN.link, Request.Method.POST, requestObject, getString(R.string.signing_in));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            requestSignIn();
        }
    }

    @Override
    public void OnSuccess(final VolleyTags volleyTag, final Object responseObject) {
        // The token is saved under the key onCreate checks, so later launches skip this screen.
        // The info toast appears for any non-null response, even after finish() was called.
        if (responseObject != null) {
            final JSONObject response = (JSONObject) responseObject;
            final JSONObject data = response.optJSONObject(ParamsKeys.DATA.key);

            if (data != null) {
                final String token = JSONUtils.optString(data, ParamsKeys.OAUTH_TOKEN.key);
                PreferencesManager.set(this, Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN, token);

                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

            showToast(JSONUtils.optString(response, ParamsKeys.INFO.key));
        }
    }

    @Override
    public void OnError(final VolleyTags volleyTag, final VolleyError volleyError) {
    }

}
