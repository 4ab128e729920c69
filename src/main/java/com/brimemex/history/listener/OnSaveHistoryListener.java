/*
 * Receives a history piece to record; MainActivity appends each one to its list.
 */
package com.brimemex.history.listener;

import com.brimemex.history.pieces.InfoviewHistoryPiece;

public interface OnSaveHistoryListener {

    void onSaveHistory(InfoviewHistoryPiece piece);
}
