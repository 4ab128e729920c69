/*
 * Supplies fixed German texts for the wait message, the add-to-calendar question and its yes and
 * no buttons, from one lazily created shared instance.
 */
package com.brimemex.appbehavior;

/**
 * Texts shared by the app's pages.
 */
public class CommonStringBehavior {

    private static CommonStringBehavior instance;

    public static CommonStringBehavior getInstance() {
        if (instance == null)
            instance = new CommonStringBehavior();
        return instance;
    }

    public String getPleaseWaitMsg() {
        return "Bitte warten …";
    }

    public String getCalendarEventAddMessage() {
        return "Möchten Sie diesen Termin in Ihren Kalender eintragen?";
    }

    public String getYesButtonTitle() {
        return "Ja";
    }

    public String getNoButtonTitle() {
        return "Nein";
    }
}
