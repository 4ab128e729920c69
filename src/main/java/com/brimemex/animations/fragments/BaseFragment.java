package com.brimemex.animations.fragments;

import android.support.v4.app.Fragment;

/**
 * A page of the app: each time it is shown, it saves itself in the history.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void saveInHistory();

    @Override
    public void onResume() {
        super.onResume();
        saveInHistory();
    }
}
