package com.elvelix.gratis.abb.model;

/** One entry of the config's extractor lists; url is the page that the WebView loads, with %s for the video id. */
public class ExtractorSpec {
    public String name;
    public boolean proxied;
    /**
     * Passed to String.format with the id as its only argument, so any other % sequence in it
     * shifts or breaks the format.
     */
    public String url;
}
