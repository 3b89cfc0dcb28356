/*
 * Captures the CustomButton array type so Gson can parse JSON arrays into it.
 */
package app.sip;

import com.melnerio.model.CustomButton;

public final class CustomButtonArrayToken extends com.google.gson.reflect.TypeToken<CustomButton[]> {
    // Nothing to implement.
}
