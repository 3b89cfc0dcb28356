package app.viewmodel.tasks;

import com.melnerio.model.OfflineCallingCountry;

import com.google.gson.reflect.TypeToken;

/**
 * Empty subclass whose only content is the OfflineCallingCountry type argument to a_2.
 */
public final class OfflineCallingCountryToken extends TypeToken<OfflineCallingCountry> {
}
