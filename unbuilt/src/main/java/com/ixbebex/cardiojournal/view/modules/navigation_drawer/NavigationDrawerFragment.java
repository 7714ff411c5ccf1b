package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.a_2;
import android.support.v7.app.f;
import android.support.v7.app.s;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixbebex.cardiojournal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Static so the adapter can read it. It is saved and restored under
     * "selected_navigation_drawer_position".
     */
    public static int selectedPosition = 0;
    /**
     * These static fields are shared by every instance and always hold the most recent values
     * assigned.
     */
    private static NavigationDrawerFragment$NavigationDrawerCallbacks callbacks;
    private static ListView drawerList;
    private static DrawerLayout drawerLayout;
    private static View drawerView;
    s drawerToggle;
    boolean learned;
    private TypedArray icons;
    private boolean fromSavedState;
    private String[] titles;

    public NavigationDrawerFragment() {
    }

    private ListAdapter createAdapter() {
        // One row per title. An icon entry without a resource falls back to -1.
        List<Map<String, ?>> drawerItems = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("text", titles[i]);
            item.put("icon", icons.getResourceId(i, -1));
            drawerItems.add(item);
        }

        return new NavigationDrawerAdapter(g(), drawerItems, R.layout.list_item_drawer, new String[]{"text", "icon"}, new int[]{R.id.dli_text, R.id.dli_icon});
    }

    /**
     * Each step is skipped while its field is null, so this may run before setUp or after b() has
     * cleared callbacks. selectedPosition is not changed here.
     */
    public static void selectItem(int position) {
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.i(drawerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Closes drawer
     */
    public void closeDrawer() {
        // Unlike selectItem, this has no null check and needs setUp to have run first.
        drawerLayout.i(drawerView);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (ListView) rootView.findViewById(R.id.fnd_listView);
        drawerList.setOnItemClickListener(new NavigationDrawerFragment$1(this));
        drawerList.setAdapter(createAdapter());
        drawerList.setItemChecked(selectedPosition, true);

        return rootView;
    }

    /**
     * The object returned by g() must be an f, or the cast throws. fragmentId must name the drawer
     * view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = g().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.a(R.drawable.drawer_shadow, GravityCompat.START);

        a_2 actionBar = ((f) g()).h();
        actionBar.b(true);
        actionBar.d(true);

        drawerToggle = new NavigationDrawerFragment$2(this, g(), this.drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        // Runs only for a user who has not yet opened the drawer, and only on a fresh start rather
        // than a restore.
        if (!learned && !fromSavedState) {
            this.drawerLayout.h(drawerView);
        }

        // Deferred to the layout's message queue
        this.drawerLayout.post(new NavigationDrawerFragment$3(this));

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The hosting activity must implement NavigationDrawerCallbacks. Otherwise this rethrows
     * ClassCastException with a clearer message.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            callbacks = (NavigationDrawerFragment$NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // NavigationDrawerFragment$2 sets this preference to true the first time the drawer is
        // opened.
        learned = PreferenceManager.getDefaultSharedPreferences(g())
            .getBoolean("navigation_drawer_learned", false);

        titles = h().getStringArray(R.array.fragments_names);
        icons = h().obtainTypedArray(R.array.fragment_icons);

        // On a restore, only the position is read and callbacks are not notified. On a fresh
        // start, callbacks receive the current position.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        } else {
            selectItem(selectedPosition);
        }
    }

    /**
     * @return true if drawer is opened
     */
    public boolean isDrawerOpen() {
        // Returns false until setUp has stored the layout.
        return drawerLayout != null && drawerLayout.j(drawerView);
    }

    @Override
    public boolean a(MenuItem item) {
        // drawerToggle exists only after setUp, so calling this earlier throws
        // NullPointerException.
        return drawerToggle.a(item) || super.a(item);
    }

    @Override
    public void b() {
        super.b();
        // Clears the static reference so selectItem stops notifying this activity.
        callbacks = null;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        c(true);
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration to the drawer toggle
        drawerToggle.a(newConfig);
    }
}
