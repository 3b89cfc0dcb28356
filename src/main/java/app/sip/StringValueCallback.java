/*
 * WebView value callback that casts the value to String and does nothing else.
 */
package app.sip;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object o) {
        // A value that is not a String throws ClassCastException here.
        String s = (String) o;
    }
}
