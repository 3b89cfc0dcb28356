package com.melnerio.ui;

import androidx.core.splashscreen.SplashScreen;

// Keeps the system splash screen showing for as long as this activity lives.
public final class KeepOnScreenCondition implements SplashScreen.KeepOnScreenCondition {
    @Override
    public final boolean shouldKeepOnScreen() {
        return true;
    }
}
