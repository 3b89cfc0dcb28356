package app.viewmodel.tasks;

import com.melnerio.model.OfflineCallingCountry;

import L6.a_2;

/**
 * Empty subclass whose only content is the OfflineCallingCountry[] type argument to a_2.
 */
public final class OfflineCallingCountryArrayToken extends a_2<OfflineCallingCountry[]> {
}
