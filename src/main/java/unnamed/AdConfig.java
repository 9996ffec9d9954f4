/*
 * One shared instance built at class load, whose nested settings give the native ad unit id.
 */
package unnamed;

/**
 * Ad settings (stand-in: fixed values, nothing is fetched).
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    public final AdSettings settings = new AdSettings();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public static class AdSettings {
        public final NativeAd nativeAd = new NativeAd();
    }

    public static class NativeAd {
        public String unitId = "home-native";
    }
}
