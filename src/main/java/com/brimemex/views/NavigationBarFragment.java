/*
 * Plain holder, not an Android fragment, for the navigation bar's two click listeners.
 * onCreateView inflates the bar into a container and attaches whichever listeners are stored at
 * that moment.
 */
package com.brimemex.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.R;

/**
 * The bar above a page: a Heute button on the left and a refresh button on the right.
 */
public class NavigationBarFragment {

    private final LeftButtonsFragment leftButtonsFragment = new LeftButtonsFragment();
    private final RightButtonsFragment rightButtonsFragment = new RightButtonsFragment();

    public NavigationBarFragment(Object behaviour) {
    }

    public LeftButtonsFragment getLeftButtonsFragment() {
        return leftButtonsFragment;
    }

    public RightButtonsFragment getRightButtonsFragment() {
        return rightButtonsFragment;
    }

    /**
     * Puts the bar into the container with the given id inside view.
     */
    public void onCreateView(Activity activity, View view, int containerId) {
        ViewGroup container = (ViewGroup) view.findViewById(containerId);
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container and not only the inflated bar.
        View bar = activity.getLayoutInflater().inflate(R.layout.navigation_bar, container, true);
        // The listeners are copied at this call: a setter called later does not reach the buttons,
        // and a listener that was never set leaves its button without one.
        bar.findViewById(R.id.btnHeute).setOnClickListener(leftButtonsFragment.heuteClickListener);
        bar.findViewById(R.id.btnRefresh).setOnClickListener(rightButtonsFragment.refreshClickListener);
    }

    public static class LeftButtonsFragment {

        private View.OnClickListener heuteClickListener;

        public void setHeuteClickListener(View.OnClickListener heuteClickListener) {
            this.heuteClickListener = heuteClickListener;
        }
    }

    public static class RightButtonsFragment {

        private View.OnClickListener refreshClickListener;

        public void setRefreshClickListener(View.OnClickListener refreshClickListener) {
            this.refreshClickListener = refreshClickListener;
        }
    }
}
