package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
    private static NavigationDrawerCallbacks callbacks;
    private static ListView drawerList;
    private static DrawerLayout drawerLayout;
    private static View drawerView;
    ActionBarDrawerToggle drawerToggle;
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

        return new NavigationDrawerAdapter(getActivity(), drawerItems, R.layout.list_item_drawer, new String[]{"text", "icon"}, new int[]{R.id.dli_text, R.id.dli_icon});
    }

    /**
     * Each step is skipped while its field is null, so this may run before setUp or after onDetach has
     * cleared callbacks. selectedPosition is not changed here.
     */
    public static void selectItem(int position) {
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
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
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (ListView) rootView.findViewById(R.id.fnd_listView);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        drawerList.setAdapter(createAdapter());
        drawerList.setItemChecked(selectedPosition, true);

        return rootView;
    }

    /**
     * getActivity() must be an AppCompatActivity, or the cast throws. fragmentId must name the drawer
     * view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new DrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        // Runs only for a user who has not yet opened the drawer, and only on a fresh start rather
        // than a restore.
        if (!learned && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Deferred to the layout's message queue
        this.drawerLayout.post(new ToggleStateSync(this));

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The hosting activity must implement NavigationDrawerCallbacks. Otherwise this rethrows
     * ClassCastException with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DrawerToggle sets this preference to true the first time the drawer is
        // opened.
        learned = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getBoolean("navigation_drawer_learned", false);

        titles = getResources().getStringArray(R.array.fragments_names);
        icons = getResources().obtainTypedArray(R.array.fragment_icons);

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
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle exists only after setUp, so calling this earlier throws
        // NullPointerException.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static references so selectItem stops notifying this activity and the old
        // views are not kept.
        callbacks = null;
        drawerList = null;
        drawerLayout = null;
        drawerView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The hosting activity must implement this, and position is the clicked drawer row index.
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Clicks go to the static selectItem with the clicked row's position.
     */
    static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        final NavigationDrawerFragment fragment;

        DrawerItemClickListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            NavigationDrawerFragment.selectItem(position);
        }
    }

    /**
     * Drawer toggle that records the first opening of the drawer and refreshes the options menu on
     * every open and close.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        final NavigationDrawerFragment fragment;

        DrawerToggle(NavigationDrawerFragment fragment, Activity activity,
                DrawerLayout layout, Toolbar toolbar, int string, int string2) {
            super(activity, layout, toolbar, string, string2);
            this.fragment = fragment;
        }

        /**
         * Called when a drawer has settled in a completely open state.
         *
         * @param drawerView The drawer view that was opened.
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // When fragment.isAdded() is false, neither the preference nor the menu is touched.
            if (!fragment.isAdded()) {
                return;
            }

            // The in-memory flag limits the write to one, and setUp reads the stored value on the next
            // start. apply() writes asynchronously.
            if (!fragment.learned) {
                fragment.learned = true;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                sp.edit().putBoolean("navigation_drawer_learned", true).apply();
            }

            fragment.getActivity().invalidateOptionsMenu();
        }

        /**
         * Called when a drawer has settled in a completely closed state.
         *
         * @param drawerView Drawer view that is closed.
         */
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // When fragment.isAdded() is false, the menu is not refreshed.
            if (!fragment.isAdded()) {
                return;
            }

            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Posted from setUp, so it runs after setUp returns. drawerToggle is assigned before the post, so
     * it is set here.
     */
    static class ToggleStateSync implements Runnable {
        final NavigationDrawerFragment fragment;

        ToggleStateSync(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.drawerToggle.syncState();
        }
    }
}
