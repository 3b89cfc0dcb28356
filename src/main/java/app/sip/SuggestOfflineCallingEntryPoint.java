package app.sip;

/**
 * Marks the activity component as the injector of SuggestOfflineCalling; the activity casts its component to it.
 */
public interface SuggestOfflineCallingEntryPoint {
}
