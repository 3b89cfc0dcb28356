/*
 * Holds the bigText and smallText attribute ids, in that order, in a static array.
 */
package app.sip;

public abstract class ResourceIds {
    public static final int[] speedDialIcons;

    static {
        speedDialIcons = new int[]{com.melnerio.R.attr.bigText,
                com.melnerio.R.attr.smallText};
    }
}
