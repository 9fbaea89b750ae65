package ads.media;

/**
 * Media of an ad, shown by MediaView.
 */
public interface MediaContent {
}
