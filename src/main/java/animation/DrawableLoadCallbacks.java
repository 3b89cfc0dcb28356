/*
 * Callback interface with three hooks, each given a Drawable: load started, load failed and load
 * cleared.
 */
package animation;

import android.graphics.drawable.Drawable;

public interface DrawableLoadCallbacks {
    void onLoadStarted(Drawable drawable);

    void onLoadFailed(Drawable drawable);

    void onLoadCleared(Drawable drawable);
}
