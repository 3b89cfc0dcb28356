package app.sip;

/**
 * Marks the activity component as the injector of Welcome; the activity casts its component to it.
 */
public interface WelcomeEntryPoint {
}
