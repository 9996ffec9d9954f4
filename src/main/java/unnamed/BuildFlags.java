package unnamed;

/**
 * Build-time switches. The full-version item stays visible: this build is not purchased.
 */
public class BuildFlags {
    public static final boolean HIDE_FULL_VERSION = false;
}
