package app.viewmodel.tasks;

import L6.a_2;

/**
 * Empty subclass whose only content is the String[] type argument to a_2.
 */
public final class StringArrayToken extends a_2<String[]> {
}
