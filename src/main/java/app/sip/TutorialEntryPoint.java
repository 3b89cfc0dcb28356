package app.sip;

/**
 * Marks the activity component as the injector of Tutorial; the activity casts its component to it.
 */
public interface TutorialEntryPoint {
}
