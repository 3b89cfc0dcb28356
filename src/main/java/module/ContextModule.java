package module;

import android.content.Context;

/**
 * Supplies the Context that the graph's constructors take (ApiCalls, ManageRates, ManageSms ...).
 * The application passes itself; SplashScreen passes the activity.
 */
public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }
}
