/*
 * Fetches a public sound site's tag cloud page with Jsoup, keeps the tag links up to the first one
 * whose text contains engine, and lists them. The request gets this fragment as its
 * LoadingListener, whose setLoading swaps spinner and list. Tapping a tag bumps the shared play-ad
 * counter: if an ad is due the activity shows it and onAdClosed opens the tag afterwards,
 * otherwise the tag opens at once in SoundActivity with its absolute link and text.
 */
package com.garlerio.effect.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.activities.SoundActivity;
import com.garlerio.effect.adapters.TagsAdapter;
import com.garlerio.effect.models.JsoupRequest;
import com.garlerio.effect.support.AdsActivity;
import com.garlerio.effect.support.BaseFragment;
import com.garlerio.effect.utils.AdsUtils;
import com.garlerio.effect.utils.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Load and show tag cloud from download site
 * Allowing us to play published sounds if any
 */
public class TagsFragment
        extends BaseFragment
        implements TagsAdapter.OnTagClickListener, JsoupRequest.LoadingListener,
        AdsActivity.OnAdClosedListener {


    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressbar);

        loadTags();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadTags() {

        // The anonymous subclass holds this fragment; showTags and showError both check
        // getActivity, so a reply arriving after detach changes nothing.
        new JsoupRequest("https://freesound.org/browse/tags/", this) {

            @Override
            protected void onSuccess(Document document) {

                // Matches anchors that sit directly inside spans that are direct children of the
                // .tagcloud element.
                Elements tagElements = document.select(".tagcloud > span > a");
                showTags(tagElements);

            }

            @Override
            protected void onError(int errorResource) {
                showError(errorResource);
            }
        }.start();
    }

    private void showError(int errorResource) {

        if (getActivity() == null) return;

        Toast.makeText(getActivity(), errorResource, Toast.LENGTH_SHORT).show();
    }

    private void showTags(Elements elements) {

        if (getActivity() == null) return;

        Elements screenElements = new Elements();
        // Stops at the first tag whose text contains engine, dropping it and every later tag; for
        // example tags rain, wind, search engine, door give rain and wind.
        for (Element element : elements) {
            if (element.text().contains("engine"))
                break;
            screenElements.add(element);
        }

        TagsAdapter adapter = new TagsAdapter(
                screenElements,
                R.layout.item_tag,
                getActivity()
        );

        adapter.setClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
        ));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Skips calls that come before onViewCreated has found the views; otherwise exactly one of
        // spinner and list is visible.
        if (progressBar == null || recyclerView == null) return;
        progressBar.setVisibility((isLoading) ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setVisibility((!isLoading) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Determine if we should show ad or not
     *
     * @param element
     */
    @Override
    public void onTagClick(Element element) {

        if (getActivity() == null) return;

        // Same PLAY counter as DownloadsFragment, so taps on both screens count toward the same
        // ad.
        AdsUtils.incrementCount(getActivity(), "PLAY");
        boolean shouldShowAd = AdsUtils.isAdDue(getActivity(), "PLAY");
        if (shouldShowAd)
            showPlayAd(element);
        else openTag(element);

    }

    private void showPlayAd(Element element) {
        Logger.logError("TagsFragment", "User reached peak. Should show ad now");

        // Without an AdsActivity host, nothing opens for this tap.
        if (getActivity() != null && getActivity() instanceof AdsActivity) {
            Logger.logError("TagsFragment", "Showing play ad in activity");
            ((AdsActivity) getActivity()).showAd("PLAY", this, element);
        }
    }

    @Override
    public void onAdClosed(Object... objects) {
        Logger.logError("TagsFragment", "Ad was closed, continuing user task");
        // Only an Element payload reopens a tag; anything else is ignored.
        if (objects == null || objects[0] == null || !(objects[0] instanceof Element))
            return;
        openTag((Element) objects[0]);
    }

    /**
     * Open a tag to show related sounds
     *
     * @param element
     */
    private void openTag(Element element) {

        if (getActivity() == null) return;

        // absUrl turns a relative href into a full URL using the page's location.
        String url = element.absUrl("href");
        String text = element.text();
        // Starts SoundActivity for a result with request code 345.
        startActivityForResult(SoundActivity.createIntent(getActivity(), url, text), 345);
    }
}
