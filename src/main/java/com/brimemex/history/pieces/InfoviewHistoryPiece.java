package com.brimemex.history.pieces;

/**
 * One step of the history: the id of the page that was shown.
 */
public class InfoviewHistoryPiece {

    public final int pageId;

    public InfoviewHistoryPiece(int pageId) {
        this.pageId = pageId;
    }
}
