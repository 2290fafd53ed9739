package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle: it hears the drawer open and close and keeps
 * the toolbar's navigation description in step with it.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final Toolbar toolbar;
    private final int openDescription, closeDescription;
    private boolean open;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDescription, int closeDescription) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** Syncs the toolbar's navigation description with the drawer's state. */
    public void a() {
        toolbar.setContentDescription(activity.getString(open ? closeDescription : openDescription));
    }

    /** Syncs again after a configuration change. */
    public void a(Configuration newConfig) {
        a();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        open = true;
        a();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        open = false;
        a();
    }
}
