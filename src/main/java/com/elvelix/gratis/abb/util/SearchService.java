/*
 * Fetches one page of results from the search server and maps the JSON reply onto Reply and
 * SearchResult with Gson. search builds the query URL from the config, runs the request on an io
 * thread and hands the parsed reply to the main thread.
 */
package com.elvelix.gratis.abb.util;

import com.elvelix.gratis.abb.AppContainer;
import com.elvelix.gratis.abb.model.ListItem;
import com.elvelix.gratis.abb.model.MediaKind;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;

/** Client of the search server named in the config. */
public class SearchService {

    public static class SearchResult extends ListItem {
        public String id;
        public String title;
        public String duration;
        public String thumbnailUrl;
        /**
         * A result whose JSON has no kind keeps AUDIO_STREAM, since Gson starts from the default
         * constructor.
         */
        public MediaKind kind = MediaKind.AUDIO_STREAM;
        // a local file's path
        public String data;
        public String localId;
        public String channelTitle;
        public boolean limited;

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Reply {
        public String error;
        public String header;
        public String nextPage;
        /**
         * Starts empty, so a reply without a results field still gives an empty list.
         */
        public ArrayList<SearchResult> results = new ArrayList<>();
    }

    /** One page of results, delivered on the main thread. */
    public static Single<Reply> search(String query, int page, String lang, String nextPageUrl) {
        // fromCallable defers the request until subscription, and a thrown IOException arrives as
        // the Single's error.
        return Single.fromCallable(() -> {
            // Query top songs, page 2, lang en and no next page give
            // searchUrl?q=top+songs&page=2&lang=en; URLEncoder turns the space into +.
            String url = AppContainer.getInstance().config.searchUrl + "?q=" + URLEncoder.encode(query, "UTF-8") + "&page=" + page + "&lang=" + lang
                    + (nextPageUrl != null ? "&next=" + URLEncoder.encode(nextPageUrl, "UTF-8") : "");
            return new Gson().fromJson(AppUtils.fetch(url, null), Reply.class);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
