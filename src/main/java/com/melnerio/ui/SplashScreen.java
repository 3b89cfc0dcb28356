/*
 * Splash activity that decides which screen opens next and opens it once three readiness events
 * have arrived. The events come from the session check, the Tag Manager container load, two
 * main-thread timers and provisioning messages sent to the static handler. Each source calls
 * launchWhenReady after changing readyCount, and the count alone decides when the next screen
 * starts. A stored session token selects a PIN-based destination, and provisioning runs only when
 * the device is online.
 */
package com.melnerio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnerio.R;
import com.melnerio.retrofit.ApiCalls;
import com.melnerio.tools.BaseClass;

import di.AppComponent;

import gtm.ContainerHolderStore;

import logging.AppLogger;
import app.billing.ConnectivityChecker;
import com.melnerio.managers.ManageUI;

import java.util.concurrent.TimeUnit;

import module.AppModule;
import module.ContextModule;

public class SplashScreen extends AppCompatActivity implements Handler.Callback {

    /**
     * Static and replaced on every onCreate, so it refers to the most recent instance; cleared
     * when that instance is destroyed.
     */
    public static Handler handler;
    /**
     * With the second delay, this timer counts as one readiness event, so the splash stays at
     * least this long.
     */
    public final int firstDelay = 500;
    public final int secondDelay = 2000;
    /**
     * Passed as the first argument to getProvisioning.
     */
    public final int tokenTimeout = 1500;
    // Number of readiness events seen so far; the next screen opens when it reaches readyTarget.
    public int readyCount = 0;
    public final int readyTarget = 3;
    public Intent intent;
    /**
     * True only between onStart and onStop, so the expired-session dialog appears only while the
     * activity is visible.
     */
    public boolean started = false;
    public ConnectivityChecker connectivity;
    public BaseClass baseClass;
    public ApiCalls apiCalls;
    public ManageUI messenger;
    public AppLogger errorReporter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // installSplashScreen picks the API 31 implementation or the older one by SDK level.
        androidx.core.splashscreen.SplashScreen splashScreen;
        splashScreen = androidx.core.splashscreen.SplashScreen.installSplashScreen(this);

        // The theme is set before super.onCreate so it applies before any view is inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            setTheme(R.style.SplashTheme);
        }else{
            setTheme(R.style.Theme_App_Starting);
        }
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // The condition always returns true, so on API 31 and later the system splash stays
            // until this activity finishes.
            splashScreen.setKeepOnScreenCondition(new KeepOnScreenCondition());

        }

        FirebaseAnalytics.getInstance(this);

        AppComponent.Builder builder = new AppComponent.Builder();
        builder.contextModule = new ContextModule(this);
        builder.appModule = new AppModule(BaseClass.appContext);
        AppComponent component = builder.build();
        apiCalls = component.apiCallsProvider.get();
        baseClass = component.baseClassProvider.get();
        connectivity = component.connectivityCheckerProvider.get();
        messenger = component.uiHelperProvider.get();
        errorReporter = component.appLoggerProvider.get();
        // The country list is loaded again once its stored expiry time has passed.
        if (apiCalls.utils.isCacheExpired(this, "country_prefix")) {
            apiCalls.getAllCountryCodes(this);
        }

        ImageView splashLogo = findViewById(R.id.logo);

        // myLooper here is the main thread's looper, since onCreate runs there, and messages reach
        // handleMessage through this Callback.
        handler = new Handler(Looper.myLooper(), this);

        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // An empty default marks "no session", which the check below relies on.
        String token = settings.getString("session_token", "");
        Boolean hasPin = settings.getBoolean("has_pin", false);

        if (token.equals("")) {
            if (getResources().getBoolean(R.bool.has_create_account)) {
                intent = new Intent(this, StartUp.class);
            } else {
                intent = new Intent(this, Login.class);
            }
            readyCount++;
            launchWhenReady();
        } else {
            // The token is kept in a static field so later API calls can read it.
            BaseClass.sessionToken = token;
            if (hasPin) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, Welcome.class);
            }
            // This branch adds no count itself. The GTM callback and the two timers still add
            // three, so the next screen opens even if no provisioning reply arrives.
            if (ConnectivityChecker.isConnected(this) && hasPin) {
                apiCalls.getProvisioning(tokenTimeout, this, token);
            } else {
                readyCount++;
                launchWhenReady();
            }
        }

        String containerId = getString(R.string.GTM_ID);
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(false);
        PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(containerId, R.raw.default_container);
        // The callback runs once, with the loaded container or after the 2-second timeout, and the
        // holder is stored either way.
        pendingResult.setResultCallback(containerHolder -> {
            ContainerHolderStore.containerHolder = containerHolder;
            readyCount++;
            launchWhenReady();

        }, 2, TimeUnit.SECONDS);

        // This Handler has no explicit looper, so it uses the current (main) thread's looper.
        new Handler().postDelayed(() -> {
            readyCount++;
            launchWhenReady();
        }, firstDelay);

        new Handler().postDelayed(() -> {
            readyCount++;
            launchWhenReady();
        }, secondDelay);
    }


    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false reports every key release as unhandled.
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it no longer points at this destroyed instance.
        handler = null;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // msg.obj must be a non-null String here, or the cast or switch throws.
            switch ((String) msg.obj) {
                case "session_expired": {
                    // Example: the token path skipped its increment, so a count of -1 plus the GTM
                    // callback and both timers reaches only 2, and the next screen is left to the
                    // dialog.
                    readyCount--;
                    if (!isFinishing() && started) {
                        // Not cancelable; its one button ("log_out") drops the expired session and
                        // opens the login screen.
                        messenger.customDialog(this, null, getString(R.string.please_log_in_again), R.drawable.error_session_expired, false, false, false, getString(R.string.btn_login), true, which -> {
                            getSharedPreferences("settings", MODE_PRIVATE).edit().putString("session_token", "").apply();
                            startActivity(new Intent(this, getResources().getBoolean(R.bool.has_create_account) ? StartUp.class : Login.class));
                            finish();
                            return null;
                        });
                    }
                    // Logged whether or not the dialog was shown.
                    errorReporter.log(this, getClass(), "The session expired, the user need log in again");
                    break;
                }
                default: {
                    readyCount++;
                    launchWhenReady();
                }
            }
        }
        // Returning true marks every message as handled, including ones whose what is not 1.
        return true;
    }

    // Opens the next screen exactly when the readiness count hits the target, unless this
    // instance was already destroyed (e.g. recreated by a rotation) and its timers fire late.
    public final void launchWhenReady() {
        // With a token-less start, the count is 1 at once and 2 after 500 ms. The third event is
        // whichever of the GTM result or the 2000 ms timer comes next, and later events push the
        // count past 3 so nothing launches twice.
        if (readyCount == readyTarget && !isDestroyed()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing right after startActivity keeps the splash out of the back stack.
            finish();
        }
    }
}
