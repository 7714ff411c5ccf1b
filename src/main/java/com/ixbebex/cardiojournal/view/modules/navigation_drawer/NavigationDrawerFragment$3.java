package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

/**
 * Posted from setUp, so it runs after setUp returns. drawerToggle is assigned before the post, so
 * it is set here.
 */
class NavigationDrawerFragment$3 implements Runnable {
	final NavigationDrawerFragment fragment;

	NavigationDrawerFragment$3(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.drawerToggle.syncState();
	}
}
