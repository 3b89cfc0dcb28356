package app.sip;

/**
 * Empty interface, used only as a cast step when injecting SpeedDialPicker.
 */
public interface SpeedDialPickerEntryPoint {
    // Nothing to implement.
}
