/*
 * Supplies the fixed German question asked before a link leaves the app and its yes and no button
 * texts, from one lazily created shared instance.
 */
package com.brimemex.appbehavior;

/**
 * Texts of the question asked before a link leaves the app.
 */
public class ExternalLinkBehavior {

    private static ExternalLinkBehavior instance;

    public static ExternalLinkBehavior getInstance() {
        if (instance == null)
            instance = new ExternalLinkBehavior();
        return instance;
    }

    public String getMessage() {
        return "Dieser Link öffnet eine Seite außerhalb der App. Fortfahren?";
    }

    public String getPositiveButtonText() {
        return "Ja";
    }

    public String getNegativeButtonText() {
        return "Nein";
    }
}
