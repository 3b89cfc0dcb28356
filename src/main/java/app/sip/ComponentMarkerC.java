package app.sip;

/**
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
public interface ComponentMarkerC {
    // Nothing to implement.
}
