// Stand-in for material-intro's SimpleSlide (not served): a page with a description and its colours.
package com.heinrichreimersoftware.materialintro.slide;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

/**
 * Keeps only the given values; the library's builder also takes a title and image.
 */
public class SimpleSlide {
    public final int description;
    public final int background;
    public final int backgroundDark;
    public final boolean scrollable;

    private SimpleSlide(Builder builder) {
        description = builder.description;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        scrollable = builder.scrollable;
    }

    public static class Builder {
        private int description;
        private int background;
        private int backgroundDark;
        private boolean scrollable = true;

        public Builder description(@StringRes int res) { description = res; return this; }
        public Builder background(@ColorRes int res) { background = res; return this; }
        public Builder backgroundDark(@ColorRes int res) { backgroundDark = res; return this; }
        public Builder scrollable(boolean value) { scrollable = value; return this; }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
