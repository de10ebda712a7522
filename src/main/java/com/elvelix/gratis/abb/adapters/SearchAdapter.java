/*
 * Feeds a RecyclerView from a list of ListItem objects, plus an optional loading row at the end
 * while more results are fetched. Each item's class picks its view type, which indexes LAYOUTS,
 * and binding wires the clicks back to the Listener set by the owner. Every mutator changes the
 * list and then redraws all rows with notifyDataSetChanged.
 */
package com.elvelix.gratis.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.R;
import com.elvelix.gratis.abb.model.AdItem;
import com.elvelix.gratis.abb.model.HeaderItem;
import com.elvelix.gratis.abb.model.LinkItem;
import com.elvelix.gratis.abb.model.ListItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.util.SearchService;

import java.util.ArrayList;

/** Rows: a result, the header, the ad (a placeholder: ad services are not rebuilt), the promo link, the loading row. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {
    /**
     * Indexed by view type, so this order must match the numbers getItemViewType returns: 0
     * result, 1 header, 2 ad, 3 link, 4 loading.
     */
    private static final int[] LAYOUTS = {R.layout.item_result, R.layout.item_header, R.layout.item_ad, R.layout.item_link, R.layout.item_loading};

    public interface Listener {
        void onDownloadVideo(SearchService.SearchResult result, int position);

        void onDownloadAudio(SearchService.SearchResult result, int position);

        void onItemClick(ArrayList<ListItem> list, int index, boolean append);

        void onItemMenu(ListItem item, View view);
    }

    private final Activity activity;
    /**
     * Held by reference. setItems keeps the caller's own list, and click callbacks hand this same
     * list to the listener.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Must be set before rows are clicked, because the click handlers call it without a null
     * check.
     */
    public Listener listener;
    private boolean loadingMore;

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * After setItems, this appends to the list the caller passed in, so that list grows too.
     */
    public void addItems(ArrayList<ListItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public void removeItem(ListItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The loading row adds one position after the last item; for example, 20 items with
        // loadingMore set gives 21 rows.
        return items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list can only be the loading row, type 4.
        if (position >= items.size()) return 4;
        ListItem item = items.get(position);
        // Anything that is not a header, ad or link, including a SearchResult, is type 0 and gets
        // the result layout.
        return item instanceof HeaderItem ? 1 : item instanceof AdItem ? 2 : item instanceof LinkItem ? 3 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(LAYOUTS[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The loading row has nothing to bind.
        if (position >= items.size()) return;
        ListItem item = items.get(position);
        // A short click passes append=false, while the long click set below for results passes
        // true.
        holder.itemView.setOnClickListener((v) -> listener.onItemClick(items, position, false));
        if (item instanceof HeaderItem) {
            holder.title.setText(((HeaderItem) item).title);
        } else if (item instanceof LinkItem) {
            holder.title.setText(AppContainer.getInstance().config.promo.text);
        } else if (item instanceof SearchService.SearchResult) {
            SearchService.SearchResult result = (SearchService.SearchResult) item;
            AppContainer.Config config = AppContainer.getInstance().config;
            // Downloads appear only for audio results, and only when the config does not disable
            // them.
            boolean downloads = result.kind == MediaKind.AUDIO_STREAM && !config.features.downloadDisabled;
            holder.itemView.setOnLongClickListener((v) -> {
                listener.onItemClick(items, position, true);
                return true;
            });
            holder.title.setText(result.title);
            holder.artist.setText(result.channelTitle);
            holder.duration.setText(result.duration);
            holder.mp3.setVisibility(downloads ? View.VISIBLE : View.GONE);
            // The mp4 button needs all four conditions: the audio download is shown, the result is
            // not limited, the config mode is 1 and video downloads are enabled. For example, mode
            // 0 hides it even when videoDownloadEnabled is true.
            holder.mp4.setVisibility(downloads && !result.limited && config.mode == 1 && config.features.videoDownloadEnabled ? View.VISIBLE : View.GONE);
            holder.mp3.setOnClickListener((v) -> listener.onDownloadAudio(result, position));
            holder.mp4.setOnClickListener((v) -> listener.onDownloadVideo(result, position));
            holder.menu.setOnClickListener((v) -> listener.onItemMenu(result, v));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final TextView duration;
        final View mp3;
        final View mp4;
        final View menu;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.artist);
            duration = view.findViewById(R.id.duration);
            mp3 = view.findViewById(R.id.download_mp3);
            mp4 = view.findViewById(R.id.download_mp4);
            menu = view.findViewById(R.id.menu);
        }
    }
}
