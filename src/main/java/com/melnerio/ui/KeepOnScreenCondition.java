package com.melnerio.ui;

import l0.g_2;

// Keeps the system splash screen showing for as long as this activity lives.
public final class KeepOnScreenCondition implements g_2 {
    @Override
    public final boolean a() {
        return true;
    }
}
