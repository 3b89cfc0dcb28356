/*
 * Captures the ContactClass array type so Gson can parse JSON into it.
 */
package app.sip;

import com.melnerio.model.ContactClass;

public final class ContactClassArrayToken extends com.google.gson.reflect.TypeToken<ContactClass[]> {
    // Nothing to implement.
}
