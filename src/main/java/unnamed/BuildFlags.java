/*
 * A compile-time constant, so checks against it are fixed when building.
 */
package unnamed;

/** This build is not purchased: the full-version item stays visible. */
public class BuildFlags {
    public static final boolean HIDE_FULL_VERSION = false;
}
