/*
 * Stand-in for the console-view library (io.bretty:console-view), which no registry here serves.
 * Only the members that the client package calls, written from those callers.
 */
package io.bretty.console.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * A console view with a title, the name it has in its parent menu and that parent. Input is read
 * from System.in one line at a time, byte by byte, so nothing past the line is taken from other
 * readers of the same stream.
 */
public abstract class AbstractView {
    protected String runningTitle;
    protected String nameInParentMenu;
    protected ViewConfig viewConfig;
    AbstractView parentView;

    public AbstractView(String runningTitle, String nameInParentMenu) {
        this(runningTitle, nameInParentMenu, new ViewConfig.Builder().build());
    }

    public AbstractView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
        this.runningTitle = runningTitle;
        this.nameInParentMenu = nameInParentMenu;
        this.viewConfig = viewConfig;
    }

    public abstract void display();

    public void setNameInParentMenu(String name) {
        this.nameInParentMenu = name;
    }

    /**
     * Run when the user leaves a menu, before goBack.
     */
    public void onBack() {
    }

    /**
     * Shows the parent view, if there is one.
     */
    protected void goBack() {
        if (parentView != null) {
            parentView.display();
        }
    }

    /**
     * Waits for ENTER.
     */
    protected void pause() {
        System.out.println("Press ENTER to continue...");
        readLine();
    }

    protected void actionSuccessful() {
        System.out.println(viewConfig.actionSuccessfulMessage);
    }

    /**
     * One line without its line break, or null at the end of the input.
     */
    static String readLine() {
        InputStream in = System.in;
        StringBuilder line = new StringBuilder();
        try {
            int c = in.read();
            if (c < 0) {
                return null;
            }
            while (c >= 0 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
                c = in.read();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return line.toString();
    }
}
