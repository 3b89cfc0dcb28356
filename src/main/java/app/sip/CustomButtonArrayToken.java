package app.sip;

import com.melnerio.model.CustomButton;

/**
 * Empty subclass whose only content is the CustomButton[] type argument.
 */
public final class CustomButtonArrayToken extends L6.a_2<CustomButton[]> {
    // Nothing to implement.
}
