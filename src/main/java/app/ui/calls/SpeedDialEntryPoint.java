package app.ui.calls;

import app.billing.ConnectivityChecker;
import app.billing.SessionHelper;

import com.melnerio.managers.ManageOfflineCalls;
import com.melnerio.managers.ManageSpeedDials;

/**
 * An entry point of the singleton component, for the speed-dial list's adapter.
 */
public interface SpeedDialEntryPoint {
    ConnectivityChecker getConnectivityChecker();

    ManageSpeedDials getManageSpeedDials();

    ManageOfflineCalls getOfflineCalls();

    SessionHelper getSessionHelper();
}
