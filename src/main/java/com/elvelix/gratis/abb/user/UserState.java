/*
 * One shared instance; ads are enabled exactly when the app container's premium flag is off.
 */
package com.elvelix.gratis.abb.user;

import com.elvelix.gratis.abb.AppContainer;

public class UserState {
    private static final UserState instance = new UserState();

    public static UserState getInstance() {
        return instance;
    }

    public boolean adsEnabled() {
        return !AppContainer.getInstance().premium;
    }
}
