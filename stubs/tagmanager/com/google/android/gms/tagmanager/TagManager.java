// Stand-in for Google Tag Manager's TagManager (com.google.android.gms:play-services-tagmanager), which no
// registry here serves. No network: a container is always its default one, read from the given raw resource.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TagManager {
    private static TagManager instance;
    private final Context context;
    private boolean verboseLogging;

    private TagManager(Context context) {
        this.context = context;
    }

    /** One instance per application, as in the library. */
    public static synchronized TagManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TagManager(app);
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
        verboseLogging = enableVerboseLogging;
    }

    /**
     * The library would fetch the container from the network and fall back to a saved or the default one;
     * here the default container is loaded at once. The result reaches the callback on the main looper,
     * as the library's does; an unreadable resource gives a failed status.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ContainerPendingResult result = new ContainerPendingResult(containerId);
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject container = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            result.setResult(new DefaultContainerHolder(containerId, container, Status.RESULT_SUCCESS));
        } catch (IOException | JSONException | Resources.NotFoundException e) {
            result.setResult(new DefaultContainerHolder(containerId, null, Status.RESULT_INTERNAL_ERROR));
        }
        if (verboseLogging) {
            Log.v("GoogleTagManager", "Default container of " + containerId + " loaded");
        }
        return result;
    }

    private static final class ContainerPendingResult extends BasePendingResult<ContainerHolder> {
        private final String containerId;

        ContainerPendingResult(String containerId) {
            super(Looper.getMainLooper());
            this.containerId = containerId;
        }

        @Override
        protected ContainerHolder createFailedResult(Status status) {
            return new DefaultContainerHolder(containerId, null, status);
        }
    }
}
