package com.veltetor;

import com.browsermini.R;

/**
 * The styleable attribute sets that custom views read from their layouts.
 */
public class ResourceStyles {

    public static class StyleableAttrs {
        /** Attribute 0: the sites layout's type (an integer). */
        public static final int[] SitesLayout = R.styleable.SitesLayout;
    }
}
