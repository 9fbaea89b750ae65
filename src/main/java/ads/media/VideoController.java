package ads.media;

/**
 * Controls the video of an ad, when it has one.
 */
public abstract class VideoController {
}
