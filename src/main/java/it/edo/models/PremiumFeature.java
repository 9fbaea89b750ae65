/*
 * Plain holder for one feature row's icon, title and text, filled through setters after the
 * no-argument constructor; title and text start as empty strings, the icon as null.
 */
package it.edo.models;

import android.graphics.drawable.Drawable;

/**
 * One row of the premium feature list on the subscriptions screen.
 */
public class PremiumFeature {
    private Drawable Icon;

    private String Title = "";

    private String Text = "";

    public PremiumFeature() {
    }

    public Drawable getIcon() {
        return Icon;
    }

    public String getTitle() {
        return Title;
    }

    public String getText() {
        return Text;
    }

    public void setIcon(Drawable icon) {
        Icon = icon;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setText(String text) {
        Text = text;
    }
}
