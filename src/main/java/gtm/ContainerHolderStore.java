package gtm;

import com.google.android.gms.tagmanager.ContainerHolder;

/** The tag container the splash screen loaded, kept for the rest of the app's run. */
public final class ContainerHolderStore {
    public static ContainerHolder containerHolder;
}
