package com.elvelix.gratis.abb.player.download.progress;

/** state: -2 and -1 failure, 0 to 3 the steps of an extractor, 4 done; progress in percent. */
public interface ProgressListener {
    void update(int state, int progress);
}
