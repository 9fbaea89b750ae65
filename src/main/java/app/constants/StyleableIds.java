package app.constants;

import it.edo.R;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes.
 */
public class StyleableIds {

    /**
     * ViewSmile's arc colour (captionColor) at index 0.
     */
    public static final int[] attrsCaption = R.styleable.ViewSmile;
}
