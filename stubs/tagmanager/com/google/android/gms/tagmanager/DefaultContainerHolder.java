// Part of the stand-in for Google Tag Manager (play-services-tagmanager); see TagManager.java.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/** The default container read from the app's raw resource (null when it could not be read). */
final class DefaultContainerHolder implements ContainerHolder {
    final String containerId;
    final JSONObject container;
    private final Status status;

    DefaultContainerHolder(String containerId, JSONObject container, Status status) {
        this.containerId = containerId;
        this.container = container;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
