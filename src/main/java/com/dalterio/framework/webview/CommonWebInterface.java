package com.dalterio.framework.webview;

/**
 * What every SDK web page may ask of the view that hosts it. Implementations run on a JavaScript
 * thread and post view work to the main thread.
 */
public interface CommonWebInterface {

    void showSmallScreen();

    void showFullScreen();

    /** Closes the page's host. */
    void enClose();

    void hideTitleBar();

    /**
     * title is the text the title bar shows.
     */
    void showTitleBar(String title);

    /** Steps back in the page history (hosts close when there is none). */
    void goBack();

    void goForward();
}
