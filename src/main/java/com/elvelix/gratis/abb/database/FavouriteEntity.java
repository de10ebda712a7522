/*
 * The row form of a favourite, with conversions to and from SearchService.SearchResult that copy
 * the same five fields.
 */
package com.elvelix.gratis.abb.database;

import com.elvelix.gratis.abb.model.MediaKind;
import com.elvelix.gratis.abb.util.SearchService;

import java.util.ArrayList;
import java.util.List;

public class FavouriteEntity {
    public String id;
    public String title;
    public String duration;
    public String thumbnailUrl;
    public String channelTitle;

    public static FavouriteEntity fromResult(SearchService.SearchResult result) {
        FavouriteEntity entity = new FavouriteEntity();
        entity.id = result.id;
        entity.title = result.title;
        entity.duration = result.duration;
        entity.thumbnailUrl = result.thumbnailUrl;
        entity.channelTitle = result.channelTitle;
        return entity;
    }

    /**
     * Keeps the input order, and an empty list gives an empty result.
     */
    public static ArrayList<SearchService.SearchResult> toResults(List<FavouriteEntity> favourites) {
        ArrayList<SearchService.SearchResult> results = new ArrayList<>();
        for (FavouriteEntity entity : favourites) {
            SearchService.SearchResult result = new SearchService.SearchResult();
            result.id = entity.id;
            result.title = entity.title;
            result.duration = entity.duration;
            result.thumbnailUrl = entity.thumbnailUrl;
            result.channelTitle = entity.channelTitle;
            // The kind is not stored, so every restored favourite comes back as an audio result.
            result.kind = MediaKind.AUDIO_STREAM;
            results.add(result);
        }
        return results;
    }
}
