package app.sip;

public abstract class ResourceIds {
    public static final int[] speedDialIcons;

    static {
        // Two entries, so any index above 1 throws ArrayIndexOutOfBoundsException.
        speedDialIcons = new int[]{2130903164,
                2130904155};
    }
}
