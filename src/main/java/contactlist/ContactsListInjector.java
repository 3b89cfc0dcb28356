package contactlist;

/**
 * Marks the fragment component as the injector of ContactsList; the fragment casts its component to it.
 */
public interface ContactsListInjector {
}
