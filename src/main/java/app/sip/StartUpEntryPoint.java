package app.sip;

/**
 * Marks the activity component as the injector of StartUp; the activity casts its component to it.
 */
public interface StartUpEntryPoint {
}
