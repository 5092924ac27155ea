package com.raldavex.clickoncomics;

import static com.raldavex.clickoncomics.TestSupport.EMAIL;
import static com.raldavex.clickoncomics.TestSupport.PASSWORD;
import static com.raldavex.clickoncomics.TestSupport.shows;
import static com.raldavex.clickoncomics.TestSupport.signIn;
import static com.raldavex.clickoncomics.TestSupport.type;
import static com.raldavex.clickoncomics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.raldavex.clickoncomics.Constants.SharedPreferenceKeys;
import com.raldavex.clickoncomics.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private SignInActivity mActivity;

    @Before
    public void setUp() {
        // This must run before the activity is built. It registers the lifecycle callback that
        // gives each screen's resources the app's class loader before the screen is created, so
        // the screen built next gets it too.
        TestSupport.prepareHost();
        mActivity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /**
     * Reads the same preference that a successful sign-in writes, so the tests treat null as no
     * token stored.
     */
    private String token() {
        return PreferencesManager.getString(mActivity, Constants.USER_PREFERENCES,
                SharedPreferenceKeys.USER_OAUTH_TOKEN);
    }

    /**
     * The error is converted to a String so assertEquals can compare it with getString; a field
     * without an error gives null.
     */
    private String error(int id) {
        CharSequence error = ((EditText) mActivity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signInStoresTheTokenAndOpensThePublishers() {
        // signIn() builds its own SignInActivity, not mActivity, and returns the MainActivity that
        // screen starts.
        MainActivity main = signIn();
        assertNotNull(PreferencesManager.getString(main, Constants.USER_PREFERENCES,
                SharedPreferenceKeys.USER_OAUTH_TOKEN));
        assertEquals("Welcome back!", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> shows(main, "Red Rocket Press"));
    }

    @Test
    public void badFieldsAreMarkedAndNothingIsSent() {
        // Both fields are empty here, and each gets its own error, so validation does not stop at
        // the first bad field.
        mActivity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(mActivity.getString(R.string.email_empty), error(R.id.email_edit_text));
        assertEquals(mActivity.getString(R.string.password_empty), error(R.id.password_edit_text));

        // This address is non-empty but has no at sign, so it fails the format check rather than
        // the empty check.
        type(mActivity, R.id.email_edit_text, "reader.example.com");
        type(mActivity, R.id.password_edit_text, PASSWORD);
        mActivity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(mActivity.getString(R.string.invalid_email), error(R.id.email_edit_text));
        // The invalid field takes focus.
        assertTrue(mActivity.findViewById(R.id.email_edit_text).hasFocus());

        // No request went out: it would have shown its progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongPasswordShowsTheServersInfoAndStaysHere() {
        type(mActivity, R.id.email_edit_text, EMAIL);
        type(mActivity, R.id.password_edit_text, "wrong");
        mActivity.findViewById(R.id.sign_in_button).performClick();
        // The server's answer arrives asynchronously, so the test polls until some toast appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(token());
        // Staying on this screen means no activity was started.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheSigningInDialogGoesAway() {
        // The connectivity manager now reports no active network. The toast below is checked
        // without waiting, so the offline answer must come synchronously within the click.
        TestSupport.goOffline();
        type(mActivity, R.id.email_edit_text, EMAIL);
        type(mActivity, R.id.password_edit_text, PASSWORD);
        mActivity.findViewById(R.id.sign_in_button).performClick();

        assertEquals(mActivity.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        // The dialog must exist, which shows the request path was entered, and it must no longer
        // be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDoneKeySignsIn() {
        type(mActivity, R.id.email_edit_text, EMAIL);
        type(mActivity, R.id.password_edit_text, PASSWORD);
        ((EditText) mActivity.findViewById(R.id.password_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The screen finishes only after a successful sign-in, so the token should be stored by
        // then.
        waitUntil(mActivity::isFinishing);
        assertNotNull(token());
        assertEquals(MainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredTokenGoesStraightToTheMainScreen() {
        // A stored token makes a newly built screen skip the form. No looper is run after setup(),
        // so the redirect must happen during creation.
        PreferencesManager.set(mActivity, Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN, "stored");
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
