package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

/**
 * The hosting activity must implement this, and position is the clicked drawer row index.
 */
public interface NavigationDrawerFragment$NavigationDrawerCallbacks {

	/**
	 * Called when an item in the navigation drawer is selected.
	 */
	void onNavigationDrawerItemSelected(int position);
}
