/*
 * An about screen with a rate link that opens this app's store page. When the screen is one of the
 * dashboard's sections, it shows the list navigation that ActionBarHelper builds, and otherwise it
 * shows its title. The app-info menu item opens dialog 0, which DialogHelper builds. Each
 * lifecycle step is passed on to AdManager2, and start and stop are also passed to Analytics.
 */
package com.mivorio.dev220552.app305530;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The about screen: what the app is, and links that open in the browser.
 */
public class About30392 extends com.actionbarsherlock.app.SherlockActivity {

	/**
	 * Static, so one helper serves every instance of this screen.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Stays -1 when there is no action bar or the screen is not in the dashboard's class list;
	 * setSelectedNavigationItem ignores negative indexes.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_about30392);

		Analytics.setContext(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Worked out before setupNavigation, which uses it to choose between list navigation
			// and plain title.
			selectedIndex = ActionBarHelper.getSelectedNavigationIndex(this);
			// The title is hidden here; setupNavigation turns it back on when the index is below
			// 0.
			ActionBarHelper.setDisplayOptions(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, selectedIndex);
		}

		TextView rateLink = (TextView) findViewById(R.id.about_rate_link);
		rateLink.setOnClickListener(new LinkClickListener(this, "market://details?id=" + getPackageName()));

		AdManager2.onActivityCreated(this);
	}

	/**
	 * Opens the link in the app that handles it, such as the browser or the store.
	 */
	void openUrl(String url) {
		Analytics.trackEvent("About", "Open Link");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the dialog that ActionBarHelper.handleOptionsItemSelected shows for the app-info
		// item.
		return id == 0 ? DialogHelper.createDialog(this) : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.inflateMenu(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper handles home and app-info; any other item goes to the superclass.
		return ActionBarHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		AdManager2.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The section is selected again on every start, so the spinner shows this screen even
		// after another section was picked from it.
		ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), selectedIndex);
		AdManager2.onActivityStarted(this);
		Analytics.onActivityStart(this, "About");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager2.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		// The ad hooks for pause and destroy run before super, and the hooks for start, resume and
		// stop run after it.
		AdManager2.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdManager2.onActivityStopped(this);
		Analytics.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		AdManager2.onActivityDestroyed(this);
		super.onDestroy();
	}
}
