/*
 * Data holders for the API. A ChannelPage carries the endpoint url plus the kind, id and direct
 * flag that ChannelLoader.load sends in each poll. ProgressResponse holds one parsed answer, and
 * ResponseData is a string map with a success flag.
 */
package com.elvelix.gratis.abb.api;

import java.util.HashMap;
import java.util.Map;

/** A request to the app's API for the stream of one video. */
public class ChannelPage {
    public String url;
    public String kind;
    public String id;
    public boolean direct;

    public ChannelPage(String url, String kind, String id, boolean direct) {
        this.url = url;
        this.kind = kind;
        this.id = id;
        this.direct = direct;
    }

    public static class ResponseData {
        public boolean success;
        private final Map<String, String> values = new HashMap<>();

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void put(String key, String value) {
            values.put(key, value);
        }

        public void put(String key, int value) {
            // Numbers are stored as decimal text, which getInt parses back.
            values.put(key, String.valueOf(value));
        }

        public String get(String key) {
            return values.get(key);
        }

        public int getInt(String key) {
            // A missing key gives 0. A stored value that is not a number makes parseInt throw
            // NumberFormatException.
            return values.containsKey(key) ? Integer.parseInt(values.get(key)) : 0;
        }
    }

    public static class ProgressResponse {
        public boolean success;
        public String action;
        public String url;
    }
}
