package app.sip;

/**
 * Marks the activity component as the injector of WebPageView; the activity casts its component to it.
 */
public interface WebPageViewEntryPoint {
}
