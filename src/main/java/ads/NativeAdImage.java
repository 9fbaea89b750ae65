package ads;

/**
 * An image asset of a NativeAd.
 */
public abstract class NativeAdImage {
}
