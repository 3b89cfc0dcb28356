// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/** std::vector<std::string>. */
public class StringVector {
    final List<String> items = new ArrayList<>();

    public void add(String x) { items.add(x); }
}
