/*
 * Shows the calendar page in the content area on first start and appends each history piece it is
 * handed to a public list, in the order the pieces arrive.
 */
package com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brimemex.history.listener.OnSaveHistoryListener;
import com.brimemex.history.pieces.InfoviewHistoryPiece;
import com.brimemex.infoview.calendar.CalendarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on the calendar page and keeps the history of the pages shown, in order.
 */
public class MainActivity extends FragmentActivity implements OnSaveHistoryListener {

    public final List<InfoviewHistoryPiece> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing page, so adding one again would
        // stack a second calendar page.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarFragment()).commit();
    }

    @Override
    public void onSaveHistory(InfoviewHistoryPiece piece) {
        history.add(piece);
    }
}
