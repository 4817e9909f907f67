package com.veltetor;

import android.view.View;

/**
 * What the menu and the page views ask of the browser's UI; BrowserController is it.
 */
public abstract class BaseUi {

    public abstract Tab getCurrentTab();

    public abstract String getUrl();

    public abstract String getOriginalUrl();

    /** The current tab shows the home page. */
    public abstract boolean isHomePage();

    /** Told when the menu shows and hides. */
    public abstract BaseUi getMenuManager();

    public abstract void onMenuShow();

    public abstract void onMenuHide();

    /** Keeps the listeners that hear when the menu has gone. */
    public abstract BaseUi getMenuDismissRegistry();

    public abstract void addListener(BrowserController.MenuDismissListener listener);

    public abstract void removeListener(BrowserController.MenuDismissListener listener);

    /** The window-wide mask that night mode shows. */
    public abstract View getTabManager();

    public abstract void setFullScreen(boolean fullScreen);
}
