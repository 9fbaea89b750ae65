/*
 * Immutable native-ad request options, assembled through the nested Builder. The builder starts
 * from fixed defaults, and each setter overwrites one field and returns the builder for chaining.
 * build copies every field into a new options object, so later changes to the builder leave
 * options that are already built unchanged. The getters only return the copied values and apply no
 * range checks.
 */
package ads;

import ads.media.VideoOptions;

@Deprecated
public final class NativeAdOptions {
    private final boolean requestMultipleImages;
    private final boolean returnUrlsForImageAssets;
    private final int imageOrientation;
    private final boolean requestCustomMuteThisAd;
    private final VideoOptions videoOptions;
    private final int adChoicesPlacement;
    private final int mediaAspectRatio;

    /**
     * Package-private, so instances come from Builder.build. The nesting lets this constructor
     * read the builder's private fields directly.
     */
    NativeAdOptions(final Builder builder) {
        this.requestMultipleImages = builder.requestMultipleImages;
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.imageOrientation = builder.imageOrientation;
        this.requestCustomMuteThisAd = builder.requestCustomMuteThisAd;
        this.videoOptions = builder.videoOptions;
        this.adChoicesPlacement = builder.adChoicesPlacement;
        this.mediaAspectRatio = builder.mediaAspectRatio;
    }

    public int getImageOrientation() {
        return this.imageOrientation;
    }

    @Deprecated
    public int getAdChoicesPlacement() {
        return this.adChoicesPlacement;
    }

    public int getMediaAspectRatio() {
        return this.mediaAspectRatio;
    }

    public VideoOptions getVideoOptions() {
        return this.videoOptions;
    }

    public boolean shouldRequestMultipleImages() {
        return this.requestMultipleImages;
    }

    public boolean shouldReturnUrlsForImageAssets() {
        return this.returnUrlsForImageAssets;
    }

    public final boolean shouldRequestCustomMuteThisAd() {
        return this.requestCustomMuteThisAd;
    }

    /**
     * A builder can be reused, and each build call takes a snapshot of the current values. The
     * VideoOptions reference is shared with every built object, not copied.
     */
    public static final class Builder {
        private VideoOptions videoOptions;
        private boolean requestMultipleImages;
        private boolean returnUrlsForImageAssets;
        private int imageOrientation;
        private boolean requestCustomMuteThisAd;
        private int adChoicesPlacement;
        private int mediaAspectRatio;

        /**
         * Defaults are image orientation 1, AdChoices placement -1, media aspect ratio 0 and all
         * three flags false. videoOptions stays null until it is set.
         */
        public Builder() {
            this.returnUrlsForImageAssets = false;
            this.adChoicesPlacement = -1;
            this.mediaAspectRatio = 0;
            this.requestMultipleImages = false;
            this.imageOrientation = 1;
            this.requestCustomMuteThisAd = false;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }

        /**
         * The int is stored as given, with no check against any allowed set, and build passes it
         * through unchanged to getImageOrientation.
         */
        public Builder setImageOrientation(final int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        @Deprecated
        public Builder setAdChoicesPlacement(final int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public Builder setMediaAspectRatio(final int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setRequestCustomMuteThisAd(final boolean requestCustomMuteThisAd) {
            this.requestCustomMuteThisAd = requestCustomMuteThisAd;
            return this;
        }

        public Builder setRequestMultipleImages(final boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(final boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        /**
         * Passing null clears any earlier video options, and getVideoOptions on the next built
         * object then returns null.
         */
        public Builder setVideoOptions(final VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
