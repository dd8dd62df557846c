/*
 * Hosts four screens in a ViewPager: search at position 0, downloads at 1, videos at 2 and tags at
 * 3. Text typed in the action-bar search box goes to whichever screen is shown, but only if that
 * screen is a SearchableFragment. A finished download reaches onDownloadResult from a fragment. It
 * is stored in the database, and then the downloads and videos screens reload. A RESULT_OK from a
 * started activity reloads the downloads screen as well.
 */
package com.garlerio.effect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import com.garlerio.effect.R;
import com.garlerio.effect.fragments.DownloadsFragment;
import com.garlerio.effect.fragments.SearchFragment;
import com.garlerio.effect.fragments.TagsFragment;
import com.garlerio.effect.fragments.VideoFragment;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.support.AdsActivity;
import com.garlerio.effect.support.BaseFragment;
import com.garlerio.effect.support.SearchableFragment;
import com.garlerio.effect.utils.ConfigUtils;
import com.garlerio.effect.utils.Logger;
import com.garlerio.effect.utils.PermissionChecker;
import com.garlerio.effect.vendor.DownloadHelper;
import com.garlerio.effect.vendor.Factory;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

/**
 * The four screens in a pager, with the search box in the action bar. Finished downloads are
 * stored here and the screens that list them are refreshed.
 */
public class MainActivity extends AdsActivity implements BaseFragment.OnDownloadResultListener, SearchView.OnQueryTextListener {

    /**
     * Indexed by pager position, so it must stay in the same order as screens.
     */
    private final int[] titles = {R.string.title_search, R.string.title_downloads, R.string.title_videos, R.string.title_tags};
    private BaseFragment[] screens;
    private ViewPager pager;
    private DownloadHelper downloadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        downloadHelper = new DownloadHelper(this);
        // The order is load-bearing: refreshDownloads casts screens[1] to DownloadsFragment and
        // onDownloadResult casts screens[2] to VideoFragment. Moving an entry would make those
        // casts throw ClassCastException.
        screens = new BaseFragment[]{
                Factory.createFragment(SearchFragment.class, R.layout.fragment_search),
                Factory.createFragment(DownloadsFragment.class, R.layout.fragment_downloads),
                Factory.createFragment(VideoFragment.class, R.layout.fragment_videos),
                Factory.createFragment(TagsFragment.class, R.layout.fragment_tags)};
        pager = findViewById(R.id.pager);
        // A limit of length minus one (3 for four screens) keeps every page created beside the
        // shown one. The downloads and videos screens can then be refreshed while another page is
        // shown.
        pager.setOffscreenPageLimit(screens.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return screens[position];
            }

            @Override
            public int getCount() {
                return screens.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });

        // The callback only logs the user type; isSoundEnabled is not used here.
        ConfigUtils.checkConfig(this, new ConfigUtils.OnCheckFinishedListener() {
            @Override
            public void onCheckFinished(int userType, boolean isSoundEnabled) {
                Logger.logError("MainActivity", "Config loaded, user type " + userType);
            }
        });
        PermissionChecker.requestStoragePermission(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Screens that are not searchable ignore the text. Returning true tells SearchView the
        // event was handled either way.
        if (shownScreen() instanceof SearchableFragment)
            ((SearchableFragment) shownScreen()).onQuerySubmitted(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (shownScreen() instanceof SearchableFragment)
            ((SearchableFragment) shownScreen()).onQueryChanged(newText);
        return true;
    }

    private BaseFragment shownScreen() {
        // The pager position can index screens directly because the adapter's getItem returns
        // screens[position].
        return screens[pager.getCurrentItem()];
    }

    public DownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    @Override
    public void onDownloadResult(String filePath, DownloadResponse response) {
        // The flag compares the extension without regard to case. For example, "MP3" is stored
        // with true and "mp4" with false.
        new SQLDatabaseAdapter(this).insertResponse(response, "mp3".equalsIgnoreCase(response.getExtension()));
        refreshDownloads();
        ((VideoFragment) screens[2]).refreshMediaFiles();
    }

    /**
     * SoundActivity answers RESULT_OK once it stored a sound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            refreshDownloads();
    }

    private void refreshDownloads() {
        ((DownloadsFragment) screens[1]).refreshDownloads();
    }
}
