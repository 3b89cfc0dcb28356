package app.sip;

import com.melnerio.model.ContactClass;

/**
 * Empty subclass whose only content is the ContactClass[] type argument.
 */
public final class ContactClassArrayToken extends L6.a_2<ContactClass[]> {
    // Nothing to implement.
}
