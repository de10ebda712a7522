/*
 * Fetches one artist page from the config's channelUrl, passing the browse url URL-encoded as the
 * id parameter. Gson maps the JSON answer onto Page, so its results field must match the answer's
 * key. The fetch runs only when the Single is subscribed.
 */
package com.elvelix.gratis.abb.channel;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.util.AppUtils;
import com.elvelix.gratis.abb.util.SearchService;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.net.URLEncoder;
import java.util.ArrayList;

/** Client of the artist pages named in the config. */
public class ChannelLoader {
    public static final ChannelLoader INSTANCE = new ChannelLoader();

    public static class Page {
        public ArrayList<SearchService.SearchResult> results = new ArrayList<>();
    }

    public Single<Page> fetchPage(String browseUrl) {
        return Single.fromCallable(() -> new Gson().fromJson(
                AppUtils.fetch(AppContainer.getInstance().config.channelUrl + "?id=" + URLEncoder.encode(browseUrl, "UTF-8"), null), Page.class));
    }
}
