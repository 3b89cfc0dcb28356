// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/** std::vector<CallMediaInfo>, in the older SWIG shape (long size(), get(int)). */
public class CallMediaInfoVector {
    final List<CallMediaInfo> items = new ArrayList<>();

    public long size() { return items.size(); }

    /**
     * Not in the binding: serves the app's Kotlin {@code media.size} (SipCall.kt), which the
     * real SWIG vector only offers as size().
     */
    public int getSize() { return items.size(); }

    public CallMediaInfo get(int i) { return items.get(i); }
}
