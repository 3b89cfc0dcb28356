// Stand-in for Google Tag Manager's ContainerHolder (play-services-tagmanager); see TagManager.java.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

/** Holds a loaded container; its status says whether the load succeeded. */
public interface ContainerHolder extends Result {
}
