/*
 * Fragments are set up through withLayoutResId, which stores the layout id in the arguments, and
 * onCreateView inflates it. onAttach keeps the context and takes the host as the listener only if
 * it implements OnDownloadResultListener. Otherwise the listener stays null.
 */
package com.garlerio.effect.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.effect.App;
import com.garlerio.effect.models.DownloadResponse;

/**
 * Inflates the layout stored under "layoutResId". The host activity, when it takes download
 * results, is the listener.
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected OnDownloadResultListener listener;

    /**
     * onCreateView reads the id from the arguments, so a fragment created without this call has no
     * arguments and fails to inflate.
     */
    public BaseFragment withLayoutResId(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        setArguments(args);
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnDownloadResultListener)
            listener = (OnDownloadResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt("layoutResId"), container, false);
    }

    public App getApp() {
        // Returns null while the fragment is not attached to an activity.
        if (getActivity() == null) return null;
        return (App) getActivity().getApplication();
    }

    public interface OnDownloadResultListener {
        void onDownloadResult(String filePath, DownloadResponse response);
    }
}
