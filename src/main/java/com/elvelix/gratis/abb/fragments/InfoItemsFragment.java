/*
 * Shows search results, channel pages, local library lists or favourites in one RecyclerView, and
 * turns taps and item menus into playback, downloads, favourite changes and local file actions.
 * Each content constructor only stores what to load; onViewCreated binds the list, wires the
 * adapter listener and a paging scroll listener, then starts the stored load. Searches fill the
 * list through showResults with paging on, and scrolling to the last row calls loadMore, which
 * uses the saved query, page counter and nextPageUrl and adds the page through appendResults. The
 * loadingMore, allLoaded and hasMore flags are shared by the scroll listener, showResults and
 * appendResults so that one page request runs at a time and paging stops after an empty page.
 * Tapped results become MediaItem objects for QueueLauncher, or go to an external app or system
 * viewer, depending on their kind and the app config.
 */
package com.elvelix.gratis.abb.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.R;
import com.elvelix.gratis.abb.WatchActivity;
import com.elvelix.gratis.abb.actions.ItemActions;
import com.elvelix.gratis.abb.adapters.SearchAdapter;
import com.elvelix.gratis.abb.channel.ChannelLoader;
import com.elvelix.gratis.abb.database.DBManager;
import com.elvelix.gratis.abb.database.FavouriteEntity;
import com.elvelix.gratis.abb.dialogs.ConfirmDialog;
import com.elvelix.gratis.abb.dialogs.RenameDialog;
import com.elvelix.gratis.abb.download.DownloadManager;
import com.elvelix.gratis.abb.download.DownloadRequest;
import com.elvelix.gratis.abb.model.AdItem;
import com.elvelix.gratis.abb.model.AudioStream;
import com.elvelix.gratis.abb.model.HeaderItem;
import com.elvelix.gratis.abb.model.LinkItem;
import com.elvelix.gratis.abb.model.ListItem;
import com.elvelix.gratis.abb.model.MediaFormat;
import com.elvelix.gratis.abb.model.MediaItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.player.MainActivity;
import com.elvelix.gratis.abb.player.queue.PlayQueue;
import com.elvelix.gratis.abb.user.UserState;
import com.elvelix.gratis.abb.util.AppUtils;
import com.elvelix.gratis.abb.util.LocalMediaUtils;
import com.elvelix.gratis.abb.util.QueueLauncher;
import com.elvelix.gratis.abb.util.SearchService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoItemsFragment extends Fragment {
    /**
     * Set by the String constructor and used once in onViewCreated, because search shows
     * loaderLayout, which is only bound once the view exists; it is then cleared so a recreated
     * view does not search again.
     */
    public String pendingQuery = null;
    /**
     * Channel arguments wait here for the same reason; onViewCreated starts loadChannel only when
     * both are non-null and clears both afterwards.
     */
    public String pendingChannelId = null;
    public String pendingChannelName = null;

    /**
     * Chooses the local list loaded in onViewCreated; unlike the pending fields it is never
     * cleared, so every new view reloads it, and favourite changes reload the list when it is
     * FAVOURITES.
     */
    public LibraryFilter filter = null;

    /**
     * Query and page counter of the current search; search resets page to 1 and each loadMore
     * increments it before its request.
     */
    public String query = "";
    public int page = 1;
    /**
     * Continuation token from the last response that carried one; a response without a next page
     * leaves the previous value in place.
     */
    public String nextPageUrl = null;
    /**
     * True from the moment the scroll listener schedules a page until appendResults or showResults
     * clears it, so only one page request is started at a time.
     */
    private boolean loadingMore = false;
    /**
     * Set when a page comes back empty or fails; it blocks further paging until the next
     * showResults resets it.
     */
    private boolean allLoaded = false;
    /**
     * Paging switch set by showResults: search passes true, while channel, library and favourites
     * lists pass false, so only search results load more on scroll.
     */
    private boolean hasMore = false;

    /**
     * Which local collection the library constructor asks for; onViewCreated maps DOWNLOADED, ALL
     * and DOWNLOADED_VIDEOS to LocalMediaUtils lists and FAVOURITES to the favourites table.
     */
    public enum LibraryFilter {
        DOWNLOADED,
        DOWNLOADED_VIDEOS,
        ALL,
        FAVOURITES
    }

    /**
     * Library constructor; the list itself loads in onViewCreated, since the views are not bound
     * yet.
     */
    public InfoItemsFragment(LibraryFilter _filter) {
        new AppUtils();
        filter = _filter;
    }

    /**
     * channelId ends up as the address handed to ChannelLoader.fetchPage, and channelName as the
     * first argument of loadChannel, which that method does not read.
     */
    public InfoItemsFragment(String channelId, String channelName) {
        new AppUtils();
        pendingChannelId = channelId;
        pendingChannelName = channelName;
    }

    public InfoItemsFragment(String query) {
        new AppUtils();
        pendingQuery = query;
    }

    /**
     * Turns every result row of the adapter into a play queue, skipping ad, link and header rows,
     * and either starts it or appends it. queuePos can only change while index is 0, when maxIndex
     * is still 0, so the queue always starts at position 0.
     */
    private void queueAll(boolean append ) {
        ArrayList<ListItem> list = adapter.items;

        List<MediaItem> queue = new ArrayList<>();
        int queuePos = 0;
        int index = 0;
        int maxIndex = 0;
        for (ListItem it:list) {
            if (!(it instanceof SearchService.SearchResult)) {

            }else{
                SearchService.SearchResult res = (SearchService.SearchResult) it;
                // Every result is created as AUDIO_STREAM; setKind below then replaces that with
                // the result's own kind, so FILE and VIDEO_STREAM results keep theirs.
                MediaItem item = new MediaItem(MediaKind.AUDIO_STREAM, res.id, res.title);
                item.setDuration(res.duration);
                item.setThumbnailUrl(res.thumbnailUrl);
                // Local files carry their path in data; it becomes the item's only audio stream,
                // and the numeric local id is stored as a string.
                if (res.kind == MediaKind.FILE) {
                    item.getAudioStreams().add(new AudioStream(res.data, MediaFormat.MP3, 250, null));
                    Log.d("XXXTEST", res.title + " => " + res.data);
                    item.setLocalId("" + res.localId);
                }
                item.setKind(res.kind);
                item.setChannelTitle(res.channelTitle);
                item.setLimited(res.limited);
                queue.add(item);
                if (index == 0) queuePos = maxIndex;
                maxIndex++;
            }
            index++;
        }
        // Example: rows [AdItem, HeaderItem, R1, R2] give the queue [R1, R2], starting at position
        // 0.
        PlayQueue playQueue = new PlayQueue(queue, queuePos, 0);
        if (append) {
            QueueLauncher.play(getActivity(), playQueue, false, false);
        } else {
            QueueLauncher.play(getActivity(), playQueue, false);
        }
        // The toast is wrapped because getActivity() returns null once the fragment is detached,
        // and the string lookup would then throw.
        if (append){
            try {
                Toast.makeText(
                        getActivity(),
                        getActivity().getString(R.string.added_to_queue),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no content given, onViewCreated loads nothing until search or loadChannel is called
     * from outside.
     */
    public InfoItemsFragment() {
        new AppUtils();
    }

    /**
     * Cancels any running request, shows the loader and fetches one channel page on an IO thread,
     * then shows its results on the main thread without a header and with paging off. Only
     * globalBrowseUrl is read; on failure the loader hides and the error message is shown as a
     * toast.
     */
    public void loadChannel(String album, String globalBrowseUrl) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        loaderLayout.setVisibility(View.VISIBLE);

        searchDisposable = ChannelLoader.INSTANCE.fetchPage(globalBrowseUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(channelPage -> {
            showResults(channelPage.results, null, false);
            loaderLayout.setVisibility(View.GONE);
        }, throwable -> {
            loaderLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Holds whichever of search, loadMore or loadChannel subscribed last, so a new search or
     * channel load can cancel the previous one and onDestroyView can cancel the current one.
     */
    protected Disposable searchDisposable;

    /**
     * The three views are injected by ButterKnife.bind in onCreateView and are null before it
     * runs.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.loader_layout)
    public RelativeLayout loaderLayout;

    @BindView(R.id.no_result_layout)
    public RelativeLayout noResultLayout;

    /**
     * Created in onViewCreated; queueAll, the paging check and the menu actions read or change its
     * items list.
     */
    protected SearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_items, container, false);
        // Binding here sets the view fields before onViewCreated and the pending loads use them.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        //lock the click on empty space
        noResultLayout.setOnClickListener((a) -> {
        });
        loaderLayout.setOnClickListener((a) -> {
        });

        // The divider decoration reads its orientation from this layout manager, so the manager
        // has to be set first.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        recyclerView.addItemDecoration(dividerDecoration);
        adapter = new SearchAdapter(getActivity());


        // Receives the adapter's download buttons, row taps and overflow-menu requests.
        adapter.listener = new SearchAdapter.Listener() {

            @Override
            public void onDownloadVideo(SearchService.SearchResult result, int position) {

                MediaItem item = new MediaItem(MediaKind.VIDEO_STREAM, result.id, result.title);
                item.setDuration(result.duration);
                item.setThumbnailUrl(result.thumbnailUrl);
                item.setChannelTitle(result.channelTitle);
                DownloadRequest req = new DownloadRequest(item);
                DownloadManager.start(req, getActivity());

            }

            @Override
            public void onDownloadAudio(SearchService.SearchResult result, int position) {

                MediaItem item = new MediaItem(MediaKind.AUDIO_STREAM, result.id, result.title);

                item.setLimited(result.limited);
                item.setDuration(result.duration);
                item.setThumbnailUrl(result.thumbnailUrl);
                item.setChannelTitle(result.channelTitle);
                DownloadRequest req = new DownloadRequest(item);
                DownloadManager.start(req, getActivity());

            }

            @Override
            public void onItemClick(ArrayList<ListItem> list, int index, boolean append) {

                ListItem item = list.get(index);
                if (item instanceof SearchService.SearchResult) {
                    SearchService.SearchResult sr = (SearchService.SearchResult) item;

                    // Local files go through up to three handlers in order: an install prompt for
                    // the configured external player, sending the file to that player, then the
                    // system viewer on old Android; when all are skipped the file falls through to
                    // in-app playback below.
                    if (sr.kind==MediaKind.FILE){

                        //preferrably an external app

                        try{
                            // Config fields are read without null checks; a missing config throws
                            // inside this try, the trace is printed and the flow goes on to the
                            // next step.
                            if (AppContainer.getInstance().config.features.externalPlayer.packageName!=null){
                                if (AppContainer.getInstance().config.features.externalPlayer.packageName.trim().length()>0){
                                    if (AppContainer.isPackageInstalled(AppContainer.getInstance().config.features.externalPlayer.packageName.trim(), getActivity().getPackageManager())){
                                        //installed
                                    }else{
                                        // The flag lives in the activity's private preferences and
                                        // is written before the dialog shows, so the prompt
                                        // appears at most once for those preferences; later taps
                                        // go on to the send attempt.
                                        SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
                                        boolean externalPopup = prefs.getBoolean("external-player-popup-shown", false);

                                        if (!externalPopup){
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("external-player-popup-shown", true);
                                            editor.apply();
                                            // Confirming opens the store page for the configured
                                            // package; either way this tap ends here without
                                            // playing the file.
                                            ConfirmDialog dialog = new ConfirmDialog(getActivity(), ()->{
                                                AppContainer.openStore(getActivity(), AppContainer.getInstance().config.features.externalPlayer.packageName.trim());
                                            });
                                            dialog.setTitleText(AppContainer.getInstance().config.features.externalPlayer.title);
                                            dialog.setMessageText(AppContainer.getInstance().config.features.externalPlayer.message);
                                            dialog.setDescriptionText(AppContainer.getInstance().config.features.externalPlayer.description);
                                            dialog.setNegativeText(AppContainer.getInstance().config.features.externalPlayer.negativeText);
                                            dialog.setPositiveText(AppContainer.getInstance().config.features.externalPlayer.positiveText);

                                            dialog.setEmphasized(true);
                                            dialog.show();

                                            return;
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            if (AppContainer.getInstance().config.features.externalPlayer.packageName!=null){
                                if (AppContainer.getInstance().config.features.externalPlayer.packageName.trim().length()>0){
                                    SearchService.SearchResult sri = (SearchService.SearchResult) item;
                                    // Path, metadata, local id and download folder go to the
                                    // external player as ACTION_SEND extras; if that player is
                                    // absent, startActivity throws ActivityNotFoundException,
                                    // which is caught so the file is still played by the steps
                                    // below.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setPackage(AppContainer.getInstance().config.features.externalPlayer.packageName.trim());
                                    intent.setType("audio/mpeg");
                                    intent.putExtra("title", sri.title);
                                    intent.putExtra("channelTitle", sri.channelTitle);
                                    intent.putExtra("data", sri.data);
                                    intent.putExtra("thumbnailUrl", sri.thumbnailUrl);
                                    intent.putExtra("localID", sri.localId);
                                    intent.putExtra("dir", AppContainer.getInstance().downloadDir);
                                    getActivity().startActivity(intent);
                                    return;
                                }
                            }

                        }catch (ActivityNotFoundException aex){
                            aex.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // On KitKat and older the file goes to the system viewer through a file
                        // URI; newer versions skip this and play the file inside the app.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                            //legacy
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(sr.data)), "audio/mpeg");

                            startActivity(intent);

                            return;
                        }

                    }

                    try {
                        // Video results open in an outside viewer as video/mp4; if starting it
                        // throws, the trace is printed and the tap ends with no playback.
                        if (((SearchService.SearchResult) item).kind == MediaKind.VIDEO_STREAM) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(((SearchService.SearchResult) item).data), "video/mp4");
                            getActivity().startActivity(intent);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }

                    // Converts the rows the same way queueAll does, but only to find the tapped
                    // entry: queuePos becomes the number of results before it.
                    List<MediaItem> queue = new ArrayList<>();
                    int queuePos = 0;
                    int indexx = 0;
                    int maxIndex = 0;
                    for (ListItem it : list) {
                        if (!(it instanceof SearchService.SearchResult)) {

                        } else {
                            SearchService.SearchResult res = (SearchService.SearchResult) it;
                            MediaItem mitem = new MediaItem(MediaKind.AUDIO_STREAM, res.id, res.title);
                            mitem.setDuration(res.duration);
                            mitem.setThumbnailUrl(res.thumbnailUrl);
                            if (res.kind == MediaKind.FILE) {
                                mitem.getAudioStreams().add(new AudioStream(res.data, MediaFormat.MP3, 250, null));
                                Log.d("XXXTEST", res.title + " => " + res.data);
                                mitem.setLocalId("" + res.localId);
                            }
                            mitem.setKind(res.kind);
                            mitem.setChannelTitle(res.channelTitle);
                            mitem.setLimited(res.limited);
                            queue.add(mitem);
                            // Example: rows [AdItem, HeaderItem, R1, R2] tapped at index 3 give R1
                            // at indexx 2 with maxIndex 0 and R2 at indexx 3 with maxIndex 1, so
                            // queuePos is 1 and R2 is played.
                            if (indexx == index) queuePos = maxIndex;
                            maxIndex++;
                        }
                        indexx++;
                    }

                    // Only the tapped item goes into the new queue; the other converted items are
                    // dropped.
                    PlayQueue playQueue = new PlayQueue(queue.get(queuePos));

                    QueueLauncher.play(getActivity(), playQueue, !append, false);

                    if (append){
                        try {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity().getString(R.string.added_to_queue),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (item instanceof HeaderItem) {
                    ItemActions.onHeaderClick(((HeaderItem) item).title);
                } else if (item instanceof LinkItem) {
                    // Link rows open the promo URL from the app config.
                    openInChrome(AppContainer.getInstance().config.promo.url);
                }
            }

            @Override
            public void onItemMenu(ListItem item, View view) {
                // Only result rows get a menu; ad, header and link rows ignore the request.
                if (item instanceof SearchService.SearchResult) {
                    showItemMenu((SearchService.SearchResult) item, view);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Paging needs all of these: a search list, no page in flight, the last row fully
                // visible and no earlier empty page. Example: with 23 rows, row 22 becoming fully
                // visible starts loading the next page.
                if (hasMore) {
                    if (!loadingMore) {
                        if (layoutManager != null) {
                            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                            if (lastVisible == adapter.items.size() - 1) {
                                if (!allLoaded) {
                                    // Set before the post, so the next onScrolled calls before the
                                    // post runs fail the loadingMore check; the post keeps adapter
                                    // changes out of the scroll callback.
                                    loadingMore = true;
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //runs after the current scroll callback
                                            adapter.setLoadingMore(true);
                                            //start of loading more
                                            loadMore();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });

        // At most one of the three loads below is set by the constructor used; each runs only now
        // because it touches the loader, the list or the no-result layout.
        if (pendingQuery != null) {
            search(pendingQuery);
            pendingQuery = null;
        }

        if (pendingChannelId != null && pendingChannelName != null) {
            loadChannel(pendingChannelName, pendingChannelId);
            pendingChannelId = null;
            pendingChannelName = null;
        }

        // Library lists come from LocalMediaUtils right away and favourites arrive from the
        // database later; all of them are shown without a header and without paging.
        if (filter != null && getActivity() != null) {
            if (filter == LibraryFilter.DOWNLOADED) {
                showResults(LocalMediaUtils.getDownloaded(getActivity()), null, false);
            } else if (filter == LibraryFilter.ALL) {
                showResults(LocalMediaUtils.getAll(getActivity()), null, false);
            } else if (filter == LibraryFilter.FAVOURITES) {
                loadFavourites();
            }else if(filter == LibraryFilter.DOWNLOADED_VIDEOS){
                showResults(LocalMediaUtils.getDownloadedVideos(getActivity()), null, false);
            }
        }
    }

    /**
     * Asks Chrome first by fixing the intent's package; the fallback below reuses the same intent
     * and flags with the package cleared.
     */
    private void openInChrome(String s) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * Adds the promo link row after the ad row only for non-premium users whose promo text is not
     * blank; any error from a missing config is printed and the row is left out.
     */
    private void addExtraItem(ArrayList<ListItem> data) {
        if (!AppContainer.getInstance().premium) {
            try {
                if (AppContainer.getInstance().config.promo.text != null) {
                    if (AppContainer.getInstance().config.promo.text.trim().length() > 0)
                        data.add(new LinkItem());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads all favourites on an IO thread, converts them to results on the main thread and shows
     * them without a header and with paging off; errors show a generic error toast. The favourite
     * menu entries call this again after a change while the list shows favourites.
     */
    private void loadFavourites() {
        if (getActivity() != null) {
            DBManager.getInstance(getActivity()).favouriteDao().getAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((favourites) -> {
                showResults(FavouriteEntity.toResults(favourites), null, false);
            }, (throwable) -> {
                Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
            });
        }
    }

    // cancels the running request when the fragment goes away
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    /**
     * Requests the next search page with the stored query and continuation URL; page is
     * incremented first, so the first call after a search asks for page 2. Error responses and
     * failures append an empty list, which marks everything loaded. It shows no loader; the scroll
     * listener's loadingMore flag keeps calls from overlapping.
     */
    public void loadMore() {
        Log.d("MainActivity", "loadMoreQuery: nextPageUrl=" + nextPageUrl);
        page++;
        searchDisposable = SearchService.search(query, page, getString(R.string.lang), nextPageUrl).subscribe((searchResult) -> {
            if (searchResult.error != null) {
                appendResults(new ArrayList<>());
            } else {
                String nextPageToken = searchResult.nextPage;
                // A missing token keeps the previous nextPageUrl, so the next call sends it again
                // with a higher page number.
                if (nextPageToken != null) {
                    nextPageUrl = nextPageToken;
                }
                appendResults(searchResult.results);
            }
        }, (throwable) -> {
            appendResults(new ArrayList<>());
            throwable.printStackTrace();
        });
    }

    /**
     * Starts a fresh search: cancels the running request, shows the loader and resets page and
     * continuation before the first request. The results, or an empty list on error, go to
     * showResults with paging on, and the loader hides in both callbacks.
     */
    public void search(String query) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        loaderLayout.setVisibility(View.VISIBLE);

        this.query = query;
        page = 1;
        nextPageUrl = null;
        searchDisposable = SearchService.search(query, page, getString(R.string.lang), nextPageUrl).subscribe(((actionList) -> {
            if (actionList.error != null) {
                // An error response still passes its header, so the list can show the header alone
                // instead of the no-result layout.
                showResults(new ArrayList<>(), actionList.header, true);
            } else {
                String nextPageToken = actionList.nextPage;
                if (nextPageToken != null) {
                    nextPageUrl = nextPageToken;
                }
                showResults(actionList.results, actionList.header, true);
            }
            loaderLayout.setVisibility(View.GONE);
        }), ((throwable) -> {
            showResults(new ArrayList<>(), null, true);
            throwable.printStackTrace();

            loaderLayout.setVisibility(View.GONE);
        }));
    }

    /**
     * Replaces the whole list and resets the paging flags. With ads enabled the rows run ad,
     * optional promo link, optional header, results; example: two results with header text and a
     * promo text set give five rows. Empty results with a header show just those leading rows;
     * with no header only the no-result layout is shown, and the list keeps its current items and
     * visibility.
     */
    public void showResults(ArrayList<SearchService.SearchResult> results, String header, boolean hasMore) {
        allLoaded = false;
        loadingMore = false;
        this.hasMore = hasMore;

        if (results.size() > 0) {
            ArrayList<ListItem> data = new ArrayList<>();
            if (UserState.getInstance().adsEnabled()) {
                data.add(new AdItem());
                addExtraItem(data);
            }

            if (header != null) {
                data.add(new HeaderItem(header));
            }
            data.addAll(results);
            adapter.setItems(data);
            // Jumping to the top keeps the new list from opening at the previous scroll offset.
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else if (header != null) {
            ArrayList<ListItem> data = new ArrayList<>();
            if (UserState.getInstance().adsEnabled()) {
                data.add(new AdItem());
                addExtraItem(data);
            }

            data.add(new HeaderItem(header));
            adapter.setItems(data);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a page load: turns off the adapter's loading state and adds the page after the existing
     * rows, preceded by its own ad and promo rows when ads are enabled. An empty page shows an
     * all-loaded toast and sets allLoaded, so the scroll listener stops asking.
     */
    public void appendResults(ArrayList<SearchService.SearchResult> results) {
        adapter.setLoadingMore(false);
        if (results.size() > 0) {
            ArrayList<ListItem> data = new ArrayList<>();
            if (UserState.getInstance().adsEnabled()) {
                data.add(new AdItem());
                addExtraItem(data);
            }
            data.addAll(results);
            adapter.addItems(data);
            allLoaded = false;
        } else {
            Toast.makeText(getActivity(), getString(R.string.all_loaded), Toast.LENGTH_SHORT).show();
            allLoaded = true;
        }
        // Cleared last, so the next scroll to the bottom can start another page.
        loadingMore = false;
    }

    /**
     * Every entry shares group 47 and uses its id as its order, so entries are listed by id
     * whatever order they are added in; the listeners here never read the id.
     */
    private void addMenuItem(PopupMenu menu, int id, String title, MenuItem.OnMenuItemClickListener clickEvent) {
        MenuItem item = menu.getMenu().add(47, id, id, title);
        item.setOnMenuItemClickListener(clickEvent);
    }

    @SuppressLint("CheckResult")
    private void showItemMenu(SearchService.SearchResult item, View view) {

        PopupMenu playListMenu = new PopupMenu(getActivity(), view);

        if (item.kind == MediaKind.FILE) {

            addMenuItem(playListMenu, 1, getString(R.string.item_rename), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {

                    // After the rename in local storage, the shown result's title changes and the
                    // whole list is redrawn.
                    RenameDialog dlg = new RenameDialog(getActivity(), (name) -> {
                        LocalMediaUtils.rename(getActivity(), name, item.localId);
                        item.setTitle(name);
                        adapter.notifyDataSetChanged();
                    });
                    dlg.setName(item.title);
                    dlg.show();

                    return true;
                }
            });

            addMenuItem(playListMenu, 2, getString(R.string.item_delete), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {

                    // Runs only on confirmation: deletes the local item by its id, then removes
                    // its row from the adapter.
                    ConfirmDialog dlg = new ConfirmDialog(getActivity(), () -> {
                        LocalMediaUtils.delete(getActivity(), item.localId);
                        adapter.removeItem(item);
                    });

                    dlg.setTitleText(getString(R.string.title_delete));
                    dlg.setMessageText(getString(R.string.text_delete));
                    dlg.setPositiveText(getString(R.string.btn_yes));
                    dlg.setNegativeText(getString(R.string.btn_no));

                    dlg.show();

                    return true;
                }
            });

            addMenuItem(playListMenu, 4,  getString(R.string.play_all), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    queueAll(false);

                    return true;
                }
            });

            addMenuItem(playListMenu, 5, getString(R.string.append_all), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    queueAll(true);

                    return true;
                }
            });

        } else if (item.kind == MediaKind.AUDIO_STREAM && !item.limited) {

            try {
                // Download entries appear only when downloads are not disabled; a missing config
                // throws here and is printed, leaving both download entries out while the later
                // entries are still added.
                if (!AppContainer.getInstance().config.features.downloadDisabled) {
                    addMenuItem(playListMenu, 0, getString(R.string.button_download_mp3), (arg0) -> {
                        MediaItem mitem = new MediaItem(MediaKind.AUDIO_STREAM, item.id, item.title);
                        mitem.setLimited(item.limited);
                        mitem.setDuration(item.duration);
                        mitem.setThumbnailUrl(item.thumbnailUrl);
                        mitem.setChannelTitle(item.channelTitle);
                        DownloadRequest req = new DownloadRequest(mitem);
                        DownloadManager.start(req, getActivity());
                        return true;
                    });

                    if (AppContainer.getInstance().config != null) {
                        // The MP4 download also needs config mode 1 and video downloads enabled.
                        if (AppContainer.getInstance().config.mode == 1) {
                            if (AppContainer.getInstance().config.features.videoDownloadEnabled) {
                                addMenuItem(playListMenu, 1, getString(R.string.button_download_mp4), (arg0) -> {

                                    MediaItem vitem = new MediaItem(MediaKind.VIDEO_STREAM, item.id, item.title);
                                    vitem.setDuration(item.duration);
                                    vitem.setThumbnailUrl(item.thumbnailUrl);
                                    vitem.setChannelTitle(item.channelTitle);
                                    DownloadRequest req = new DownloadRequest(vitem);
                                    DownloadManager.start(req, getActivity());
                                    return true;
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Watch video needs mode 1 and watchVideoEnabled; it opens in MainActivity when that
            // is the host, otherwise in WatchActivity.
            if (AppContainer.getInstance().config != null) {
                if (AppContainer.getInstance().config.mode == 1) {
                    if (AppContainer.getInstance().config.features.watchVideoEnabled) {
                        addMenuItem(playListMenu, 2, getString(R.string.button_watch_video), (arg0) -> {
                            if (item.kind == MediaKind.AUDIO_STREAM) {
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).watchVideo(item.id);
                                } else {
                                    WatchActivity.start(getActivity(), item.id);
                                }
                            }
                            return true;
                        });
                    }
                }
            }

            try {
                // The favourite state is looked up on an IO thread and its entry is added in the
                // main-thread callback, which runs after playListMenu.show() below; an empty
                // result means the item is not yet a favourite.
                DBManager.getInstance(getActivity()).favouriteDao().findById(item.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((favourites) -> {
                    try {

                        if (favourites.size() == 0) {
                            addMenuItem(playListMenu, 3, getString(R.string.add_to_favourites), (arg0) -> {

                                // The insert runs on an IO thread too; when this list is the
                                // favourites library it reloads so the change shows.
                                DBManager.getInstance(getContext()).favouriteDao().insert(FavouriteEntity.fromResult(item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                    Toast.makeText(getContext(), getString(R.string.added_to_favourites), Toast.LENGTH_SHORT).show();
                                    if (filter == LibraryFilter.FAVOURITES) {
                                        loadFavourites();
                                    }
                                }, (throwable) -> {
                                    Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                                });

                                return true;
                            });
                        } else {
                            addMenuItem(playListMenu, 3, getString(R.string.remove_from_favourites), (arg0) -> {

                                // Deleting works the same way as adding, with its own toast and
                                // the same reload of the favourites library.
                                DBManager.getInstance(getContext()).favouriteDao().deleteById(item.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                    Toast.makeText(getContext(), getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();
                                    if (filter == LibraryFilter.FAVOURITES) {
                                        loadFavourites();
                                    }
                                }, (throwable) -> {
                                    Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                                });

                                return true;
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, (throwable) -> {
                    throwable.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Play all and append all act on every result row in the list, not only on this item.
            addMenuItem(playListMenu, 4, getString(R.string.play_all), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    queueAll(false);
                    return true;
                }
            });

            addMenuItem(playListMenu, 5, getString(R.string.append_all), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    queueAll(true);
                    return true;
                }
            });

            // Shares the app name and a store link built from the package name, not the item
            // itself; failures to start the chooser are printed.
            addMenuItem(playListMenu, 6, getString(R.string.share), (arg0) -> {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://play.google.com/store/apps/details?id=%s", getString(R.string.app_name), getActivity().getPackageName()));
                    sendIntent.setType("text/plain");

                    startActivity(Intent.createChooser(sendIntent, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }else if(item.limited){

            // Limited results can still be downloaded as MP3 with no config checks, and the
            // limited flag is passed on with the request.
            addMenuItem(playListMenu, 0, getString(R.string.button_download_mp3), (arg0) -> {
                MediaItem mitem = new MediaItem(MediaKind.AUDIO_STREAM, item.id, item.title);
                mitem.setLimited(item.limited);
                mitem.setDuration(item.duration);
                mitem.setThumbnailUrl(item.thumbnailUrl);
                mitem.setChannelTitle(item.channelTitle);
                DownloadRequest req = new DownloadRequest(mitem);
                DownloadManager.start(req, getActivity());
                return true;
            });

        }
        playListMenu.show();
    }

}
