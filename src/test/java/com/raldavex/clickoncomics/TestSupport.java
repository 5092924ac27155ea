package com.raldavex.clickoncomics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import readerservice.ReaderService;

/**
 * Starts the reader-service stand-in on localhost and points the app at it before the app's
 * Constants are read, and drives screens as a user does.
 */
final class TestSupport {

    /**
     * Port 0 lets the system pick a free port, so the endpoint is known only after start returns.
     */
    static final ReaderService SERVICE;

    static {
        try {
            // A failure here fails class initialisation. The first use then throws
            // ExceptionInInitializerError and every later use throws NoClassDefFoundError.
            SERVICE = ReaderService.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // This must be set before the app's Constants class is first read. That is why tests call
        // prepareHost before building any screen.
        System.setProperty("clickoncomics.api_endpoint", SERVICE.apiEndpoint());
    }

    static final String EMAIL = "reader@example.com";
    static final String PASSWORD = "comics123";

    private TestSupport() {
    }

    /** Run before each test: analytics hits stay on this machine, and screens load as below. */
    static void prepareHost() {
        // In dry-run mode analytics hits are built but not sent.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        useAppClassLoaderForScreens();
    }

    /**
     * AppCompat 23 wraps each screen's resources in a Resources made with the JVM's system class
     * loader, which on this host holds a second, unshadowed copy of the framework: framework
     * drawables named by class (every ProgressBar's) then fail to load. On a device that loader
     * is the framework's own. Before each screen is created, its resources get the app's loader.
     */
    private static void useAppClassLoaderForScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                        try {
                            // This is a private framework field found by name. If it is absent,
                            // NoSuchFieldException surfaces as IllegalStateException and the
                            // screen is not created.
                            Field loader = Resources.class.getDeclaredField("mClassLoader");
                            loader.setAccessible(true);
                            // onActivityPreCreated runs before onCreate, so the layout's inflation
                            // already sees the app's loader.
                            loader.set(activity.getResources(), activity.getClassLoader());
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    /** The device reports no active network from now on. */
    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, a little at a time, until the condition holds or 10 s have passed. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10000 ms. The condition is tested before any looper
        // step, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep lets the request threads make progress. idleFor then moves the
                // paused main looper's clock 10 ms and runs what is due, including posted
                // callbacks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the screen
        // started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            // The cast is unchecked. A caller expecting the wrong screen type gets a
            // ClassCastException where the result is assigned.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in from the launcher screen and opens the main screen it leads to. */
    static MainActivity signIn() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.email_edit_text, EMAIL);
        type(signIn, R.id.password_edit_text, PASSWORD);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // isFinishing is the signal that the token was stored and the main screen was started.
        waitUntil(signIn::isFinishing);
        return next(signIn);
    }

    /** Clicks the list item that shows the text and opens the screen that the click starts. */
    static <T extends Activity> T open(Activity from, String text) {
        waitUntil(() -> shows(from, text));
        // The first match in tree order is used. The wait above ensures at least one exists.
        View item = withText(from.getWindow().getDecorView(), text).get(0);
        // The click goes to the nearest ancestor with a listener, such as a list row around its
        // label. Nothing stops the climb at the root, so text inside nothing clickable ends in an
        // exception, not an assertion.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        return next(from);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The views under root whose text is the given text, shown or not. */
    static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // contentEquals compares characters, so styled or editable text matches too. Subclasses of
        // TextView, such as EditText and Button, are included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /**
     * Hidden views count as shown here, because withText does not check visibility.
     */
    static boolean shows(Activity activity, String text) {
        return !withText(activity.getWindow().getDecorView(), text).isEmpty();
    }
}
