/*
 * Frame layout that holds a media content reference and an image scale type, each stored as given
 * by its own setter, and either may be null.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.media.MediaContent;

@Deprecated
public class MediaView extends FrameLayout {
    private MediaContent mediaContent;
    private ImageView.ScaleType imageScaleType;

    /**
     * Only a context constructor exists, so the view is built in code, since inflation from layout
     * XML needs a constructor that also takes an AttributeSet.
     */
    public MediaView(final Context context) {
        super(context);
    }

    public void setImageScaleType(final ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public void setMediaContent(final MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }
}
