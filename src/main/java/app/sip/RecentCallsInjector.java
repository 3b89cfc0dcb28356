package app.sip;

/**
 * Marks the fragment component as the injector of RecentCallsFragment; the fragment casts its component to it.
 */
public interface RecentCallsInjector {
}
