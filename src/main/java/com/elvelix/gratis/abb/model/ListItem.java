package com.elvelix.gratis.abb.model;

/** A row of the list screen. */
public abstract class ListItem {
}
