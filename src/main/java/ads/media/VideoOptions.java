package ads.media;

/**
 * Video settings requested with NativeAdOptions.
 */
public final class VideoOptions {
}
