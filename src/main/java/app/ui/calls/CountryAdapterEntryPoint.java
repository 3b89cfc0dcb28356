package app.ui.calls;

import com.melnerio.managers.ManageOfflineCalls;

/**
 * An entry point of the activity component, for the offline-calling countries' adapter.
 */
public interface CountryAdapterEntryPoint {
    ManageOfflineCalls dependency();
}
