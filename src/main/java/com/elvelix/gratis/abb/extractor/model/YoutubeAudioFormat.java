/*
 * The audio entry of a player response; getSampleRate reads audioSampleRate and gives 0 when it is
 * absent.
 */
package com.elvelix.gratis.abb.extractor.model;

import org.json.JSONObject;

public class YoutubeAudioFormat extends YoutubeFormat {
    YoutubeAudioFormat(JSONObject json) {
        super(json);
    }

    public int getSampleRate() {
        return json.optInt("audioSampleRate");
    }
}
