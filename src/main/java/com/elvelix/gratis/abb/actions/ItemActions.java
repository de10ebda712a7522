package com.elvelix.gratis.abb.actions;

import com.elvelix.gratis.abb.fragments.InfoItemsFragment;
import com.elvelix.gratis.abb.player.MainActivity;

public class ItemActions {

    /** The header names an artist: opens that artist's page in the main screen. */
    public static void onHeaderClick(String title) {
        // current can be null when no main screen exists; the click is then dropped. The title is
        // passed as both arguments.
        if (MainActivity.current != null) {
            MainActivity.current.show(new InfoItemsFragment(title, title));
        }
    }
}
