/*
 * Ties the drawer to the toolbar's toggle button. Whenever the drawer finishes opening or closing,
 * it asks the activity to rebuild its options menu, so the menu can match the drawer's state.
 */
package org.alvotor.apps.reatise;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {

    final ActivityMain activity;

    MainDrawerToggle(ActivityMain activity, Activity host, DrawerLayout drawerLayout, Toolbar toolbar,
                     int openDescription, int closeDescription) {
        super(host, drawerLayout, toolbar, openDescription, closeDescription);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Calling super first lets the toggle update its own indicator before the menu is rebuilt.
        super.onDrawerOpened(drawerView);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.invalidateOptionsMenu();
    }

}
