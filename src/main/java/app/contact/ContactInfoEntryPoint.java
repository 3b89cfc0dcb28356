package app.contact;

/**
 * Marks the activity component as the injector of ContactInfo; the activity casts its component to it.
 */
public interface ContactInfoEntryPoint {
}
