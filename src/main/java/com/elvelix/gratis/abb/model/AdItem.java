/*
 * An empty list-screen row, known by its class alone.
 */
package com.elvelix.gratis.abb.model;

public class AdItem extends ListItem {
}
