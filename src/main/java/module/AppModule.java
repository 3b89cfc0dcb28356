package module;

import android.content.Context;

/**
 * The app's module: it holds the application context, which the application-wide objects take.
 */
public final class AppModule {
    public final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    public Context provideApplicationContext() {
        return context;
    }
}
