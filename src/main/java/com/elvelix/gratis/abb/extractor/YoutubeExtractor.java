package com.elvelix.gratis.abb.extractor;

import com.elvelix.gratis.abb.extractor.model.YoutubeInfo;
import com.elvelix.gratis.abb.util.AppUtils;

import java.io.IOException;

/** The app's own extractor: reads the stream formats from a watch page. */
public class YoutubeExtractor {

    /**
     * type is not used; every call returns a new extractor.
     */
    public static YoutubeExtractor getExtractor(int type) {
        return new YoutubeExtractor();
    }

    /**
     * Only fetches the page. resolve() must run on the result before its format lists are filled.
     */
    public YoutubeInfo getInfo(String url) throws IOException {
        return new YoutubeInfo(AppUtils.fetch(url, null));
    }
}
