package di;

import android.content.Context;

import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Returns the singleton component (an AppComponent) held by the application the context belongs
 * to; classes that inject their own fields in their constructors read their providers from it.
 */
public final class AppInjector {
    private AppInjector() {
    }

    public static Object get(Context context) {
        return ((GeneratedComponentManager<?>) Contexts.getApplication(context.getApplicationContext()))
                .generatedComponent();
    }
}
