package com.garlerio.effect.support;

import android.os.Bundle;
import android.view.View;

import com.garlerio.effect.R;

/**
 * A screen that takes the text of the search box. searchMessageView is the view found by
 * getMessageViewId.
 */
public abstract class SearchableFragment extends BaseFragment {

    protected View searchMessageView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchMessageView = view.findViewById(getMessageViewId());
    }

    public int getMessageViewId() {
        return R.id.textview_search_message;
    }

    /**
     * Shows the network error message in place of the results.
     */
    protected boolean showNetworkError() {
        if (searchMessageView == null) return false;
        searchMessageView.setVisibility(View.VISIBLE);
        return true;
    }

    public abstract void onQuerySubmitted(String query);

    public abstract void onQueryChanged(String query);
}
