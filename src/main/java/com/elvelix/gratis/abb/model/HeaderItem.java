/*
 * A list row that carries only a title; the tests label it header: plus that title.
 */
package com.elvelix.gratis.abb.model;

public class HeaderItem extends ListItem {
    public String title;

    public HeaderItem(String title) {
        this.title = title;
    }
}
