/*
 * A console view whose display runs the subclass's action, pauses, and then goes back to the
 * parent view.
 */
package client;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ViewConfig;

public abstract class DynActionView extends AbstractView
{
    public DynActionView(String runningTitle, String nameInParentMenu)
    {
        super(runningTitle, nameInParentMenu);
    }

    public DynActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig)
    {
        super(runningTitle, nameInParentMenu, viewConfig);
    }

    public abstract void action();

    @Override
    public void display()
    {
        this.action();
        this.pause();
        this.goBack();
    }
}
