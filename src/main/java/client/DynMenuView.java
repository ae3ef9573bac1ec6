/*
 * A console menu that calls the subclass's dynamic() each time, just before the menu itself is
 * displayed.
 */
package client;

import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

public abstract class DynMenuView extends MenuView
{
    public DynMenuView(String runningTitle, String nameInParentMenu)
    {
        super(runningTitle, nameInParentMenu);
    }

    public DynMenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig)
    {
        super(runningTitle, nameInParentMenu, viewConfig);
    }

    public abstract void dynamic();

    @Override
    public void display()
    {
        this.dynamic();
        super.display();
    }
}
