package app.ui.calls;

import app.billing.ConnectivityChecker;
import app.billing.SessionHelper;

import com.melnerio.managers.ManageUI;

/**
 * An entry point of the singleton component, for the adapters of the main screen's lists.
 */
public interface MainEntryPoint {
    ConnectivityChecker getConnectivityChecker();

    ManageUI getManageUI();

    SessionHelper getSessionHelper();
}
