/*
 * The video entry of a player response; getResolution reads qualityLabel and gives empty text when
 * it is absent.
 */
package com.elvelix.gratis.abb.extractor.model;

import org.json.JSONObject;

public class YoutubeVideoFormat extends YoutubeFormat {
    YoutubeVideoFormat(JSONObject json) {
        super(json);
    }

    public String getResolution() {
        return json.optString("qualityLabel");
    }
}
