/*
 * Abstract contract for a loaded native ad. Subclasses supply its text assets, icon, image list,
 * store, price, star rating, video controller and extras, and the nested listener is handed each
 * loaded ad.
 */
package ads;

import java.util.List;

import ads.media.VideoController;

@Deprecated
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract NativeAdImage getIcon();

    public abstract List<NativeAdImage> getImages();

    public abstract String getStore();

    /**
     * The boxed Double lets an implementation return null when no rating is present.
     */
    public abstract Double getStarRating();

    public abstract String getPrice();

    @Deprecated
    public abstract VideoController getVideoController();

    public abstract Object getExtras();

    @Deprecated
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(final NativeAd nativeAd);
    }
}
