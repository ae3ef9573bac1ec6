/*
 * Stand-in for the console-view library (io.bretty:console-view), which no registry here serves.
 * Only the members that the client package calls, written from those callers.
 */
package io.bretty.console.view;

/**
 * The texts a view shows: the message after a successful action and the name of a menu's quit
 * item. A value left unset keeps its plain default.
 */
public class ViewConfig {
    final String actionSuccessfulMessage;
    final String quitMenuName;

    private ViewConfig(String actionSuccessfulMessage, String quitMenuName) {
        this.actionSuccessfulMessage = actionSuccessfulMessage;
        this.quitMenuName = quitMenuName;
    }

    public static class Builder {
        private String actionSuccessfulMessage = "Successful";
        private String quitMenuName = null;

        public Builder setActionSuccessfulMessage(String message) {
            this.actionSuccessfulMessage = message;
            return this;
        }

        public Builder setQuitMenuName(String name) {
            this.quitMenuName = name;
            return this;
        }

        public ViewConfig build() {
            return new ViewConfig(actionSuccessfulMessage, quitMenuName);
        }
    }
}
