package app.contact;

/**
 * Marks the activity component as the injector of ContactsPicker; the activity casts its component to it.
 */
public interface ContactsPickerEntryPoint {
}
