package app.viewmodel.tasks;

import com.google.gson.reflect.TypeToken;

/**
 * Empty subclass whose only content is the String[] type argument to TypeToken.
 */
public final class StringArrayToken extends TypeToken<String[]> {
}
