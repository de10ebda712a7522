/*
 * Hosts one list fragment at a time in the fragment container and swaps it for the search field's
 * query or the chosen library list. It starts on the downloaded list and publishes itself through
 * a static field, so other code can reach the live activity's show and watchVideo calls.
 */
package com.elvelix.gratis.abb.player;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvelix.gratis.abb.R;
import com.elvelix.gratis.abb.WatchActivity;
import com.elvelix.gratis.abb.fragments.InfoItemsFragment;

/** The launcher: a search field, the library lists, and the list screen below them. */
public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy; null while no instance is alive.
     */
    public static MainActivity current;

    @BindView(R.id.search_field)
    EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        current = this;
        // Only on a fresh start: after recreation the fragment manager restores its fragment,
        // which would otherwise be replaced by the downloaded list.
        if (savedInstanceState == null) show(new InfoItemsFragment(InfoItemsFragment.LibraryFilter.DOWNLOADED));
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have set current in its own onCreate, so the field is
        // cleared only while it still points here.
        if (current == this) current = null;
        super.onDestroy();
    }

    @OnClick(R.id.search_button)
    void onSearch() {
        // Surrounding spaces are dropped, so " rain " searches for rain.
        show(new InfoItemsFragment(searchField.getText().toString().trim()));
    }

    @OnClick({R.id.downloaded, R.id.downloaded_videos, R.id.all, R.id.favourites})
    void onLibrary(View button) {
        int id = button.getId();
        // Any button id other than the first three falls through to FAVOURITES.
        show(new InfoItemsFragment(id == R.id.downloaded ? InfoItemsFragment.LibraryFilter.DOWNLOADED
                : id == R.id.downloaded_videos ? InfoItemsFragment.LibraryFilter.DOWNLOADED_VIDEOS
                : id == R.id.all ? InfoItemsFragment.LibraryFilter.ALL : InfoItemsFragment.LibraryFilter.FAVOURITES));
    }

    public void show(Fragment fragment) {
        // replace removes whatever fragment the container held, so only one list lives at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void watchVideo(String id) {
        WatchActivity.start(this, id);
    }
}
