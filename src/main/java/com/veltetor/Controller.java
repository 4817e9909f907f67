package com.veltetor;

import com.veltetor.util.ModeChangeListener;

/**
 * What switches the browser's look: the whole browser (BrowserController) and each Tab.
 */
public interface Controller {

    BaseUi getUi();

    void setNightMode(boolean night);

    /** Asks for night mode on or off; the listener makes the change. */
    void setNightMode(ModeChangeListener listener, boolean night);
}
