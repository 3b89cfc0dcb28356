package app.sip;

/**
 * Marks the fragment component as the injector of SubscriptionsMenuFragment; the fragment casts its component to it.
 */
public interface SubscriptionsMenuInjector {
}
