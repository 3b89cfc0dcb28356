package app.viewmodel.tasks;

import com.melnerio.model.OfflineCallingCountry;

import com.google.gson.reflect.TypeToken;

/**
 * Empty subclass whose only content is the OfflineCallingCountry[] type argument to TypeToken.
 */
public final class OfflineCallingCountryArrayToken extends TypeToken<OfflineCallingCountry[]> {
}
