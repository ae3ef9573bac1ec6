/*
 * Stand-in for the console-view library (io.bretty:console-view), which no registry here serves.
 * Only the members that the client package calls, written from those callers.
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered menu of views, with a last item that leaves it.
 */
public class MenuView extends AbstractView {
    private final List<AbstractView> menuItems = new ArrayList<>();

    public MenuView(String runningTitle, String nameInParentMenu) {
        super(runningTitle, nameInParentMenu);
    }

    public MenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
        super(runningTitle, nameInParentMenu, viewConfig);
    }

    public void addMenuItem(AbstractView view) {
        view.parentView = this;
        menuItems.add(view);
    }

    /**
     * Prints the title and the items, then reads a number until it names one. The chosen item is
     * displayed; the quit item calls onBack and then goBack. The end of the input leaves the menu.
     */
    @Override
    public void display() {
        String quitName = viewConfig.quitMenuName != null ? viewConfig.quitMenuName
                : (parentView == null ? "Quit" : "Back");
        System.out.println();
        System.out.println(runningTitle);
        for (int i = 0; i < menuItems.size(); i++) {
            System.out.printf("%d) %s%n", i + 1, menuItems.get(i).nameInParentMenu);
        }
        System.out.printf("%d) %s%n", menuItems.size() + 1, quitName);
        while (true) {
            System.out.printf("Please enter a number (1 - %d): ", menuItems.size() + 1);
            String line = readLine();
            if (line == null) {
                return;
            }
            int choice;
            try {
                choice = Integer.parseInt(line.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (choice >= 1 && choice <= menuItems.size()) {
                menuItems.get(choice - 1).display();
                return;
            }
            if (choice == menuItems.size() + 1) {
                onBack();
                goBack();
                return;
            }
        }
    }
}
