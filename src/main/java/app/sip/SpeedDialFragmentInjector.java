package app.sip;

/**
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
public interface SpeedDialFragmentInjector {
    // Nothing to implement.
}
