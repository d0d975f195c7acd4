/*
 * Hosts a list screen whose rows come from DashboardAdapter; tapping a row launches the activity
 * named at the same position in the activity_000_classes array. In onCreate the action bar gets
 * either a fixed title or a navigation list, depending on homeButtonDisabled. Each lifecycle step
 * is forwarded to AdManager2, and start and stop are also reported to Analytics. Dialog id 0 is
 * built and refreshed through DialogHelper. onCreate must run before onResume and onDestroy,
 * because both use the adapter it creates.
 */
package com.mivorio.dev220552.app305530;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000 extends com.actionbarsherlock.app.SherlockListActivity implements ClassListProvider {

	/**
	 * Static, so it is shared by every instance of this activity; it is only asked when the home
	 * button is enabled, to decide whether home acts as "up".
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Static helper that can be used to create an intent that will display this activity.
	 * @return an intent for launching this activity
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, Dashboard_000.class);
		// With CLEAR_TOP, an instance already in the task is brought to the front and the
		// activities above it are finished, rather than a second dashboard being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private ImageView bannerImage;
	/**
	 * -1 means no navigation index is chosen yet; onCreate fills it from ActionBarHelper, and
	 * onStart re-selects it in the action bar.
	 */
	int selectedIndex = -1;
	
	/**
	 * When true, onCreate shows only the app name and onStart skips navigation; when false, a
	 * navigation list and home-as-up are set up instead.
	 */
	private boolean homeButtonDisabled = true;//CONFIG


	private boolean rootLayoutEnabled = true;//CONFIG
	//CONFIG: Set to false to hide ad banners (if any)
	//TODO: Note that this must be true AND there must be a LinearLayout with android:id = RootView for bottom banner!

	private boolean menuEnabled = true;//CONFIG



	private DashboardAdapter adapter = null;

	@Override
	public String[] getClassNamesArray(Context context)
	{
		// Reads the same array that onListItemClick indexes, so the provider and the click handler
		// agree on row order.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	};

	public int getClassNamesArrayResId()
	{
		return R.array.activity_000_classes;
	};

	@Override
	public void onBackPressed() {
		// AdManager2 is told before super runs, because super.onBackPressed may finish the
		// activity.
		AdManager2.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_000_layout);

		Analytics.setContext(this);

		//BEGIN: ActionBar Fix
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Applies the slide transition only on API level 10 and below.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		//END: ActionBar Fix

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			if (homeButtonDisabled) {

				ActionBarHelper.setDisplayOptions(actionBar, true, false);
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));

				actionBar.setHomeButtonEnabled(false);

			} else {
				if (selectedIndex == -1) {
					// The index is taken from ActionBarHelper only while none has been chosen.
					selectedIndex = ActionBarHelper.getSelectedNavigationIndex(this);
				}
				ActionBarHelper.setDisplayOptions(
						actionBar,
						false, homeUpHelper.shouldUseHomeAsUp(this, "list"));

				ActionBarHelper.setupNavigation(this, actionBar, selectedIndex);
			}
		} //ActionBar

		adapter = new DashboardAdapter(this);

		setListAdapter(adapter);

		if (rootLayoutEnabled) {
			// The cast requires the RootView element to be a LinearLayout.
			LinearLayout root = (LinearLayout)findViewById(R.id.RootView);
			AdManager2.showBannerInContainer(this, root);
		}
		
		AdManager2.onActivityCreated(this);


	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 has a custom dialog; every other id falls through to the platform's default
		// handling.
		switch(id) {
		case 0:
			return DialogHelper.createDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		if (menuEnabled) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);

			// Set file with share history to the provider and set the share intent.
			MenuItem actionItem = menu.findItem(R.id.share);
			// The inflated menu may lack a share item, so the provider is only configured when one
			// is found; the cast assumes its provider is a ShareActionProvider.
			if (actionItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
				// ShareActionProvider records the chosen share targets in this file so it can rank
				// them on later shares.
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(ShareIntentFactory.createShareIntent(this));
			}
		} //menu enabled

		// ActionBarHelper's items are added even when menuEnabled is false, so the options menu is
		// never fully empty of them.
		ActionBarHelper.inflateMenu(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {

		AdManager2.onActivityDestroyed(this);

		super.onDestroy();

		// The adapter is recycled after super.onDestroy; the banner's drawables are cleared so the
		// view holds no image references.
		adapter.recycle();
		if (bannerImage != null) {
			bannerImage.setImageDrawable(null);
			bannerImage.setBackgroundDrawable(null);
			bannerImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		
		// Titles and classes are parallel arrays indexed by row position.
		String[] activityTitles 	= getResources().getStringArray(R.array.activity_000_titles);
		String[] activityClasses 	= getResources().getStringArray(R.array.activity_000_classes);

		
		String selectedActivityTitle = activityTitles[position];
		
		// A row launches nothing when the classes array has fewer entries than its position.
		if (position < activityClasses.length) {
			ActivityLauncher.launchActivityByName(this, activityClasses[position], selectedActivityTitle);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarHelper gets the first chance at every item; only unhandled items reach super.
		if (ActionBarHelper.handleOptionsItemSelected(this, item))
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		AdManager2.onActivityPaused(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 0:
			// Runs after super.onPrepareDialog, each time dialog 0 is about to be shown.
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Resources are reloaded on every resume, so changes made while the activity was paused
		// are picked up.
		adapter.reloadResources(this);

		AdManager2.onActivityResumed(this);
	}


	@Override
	protected void onStart() {
		
		super.onStart();

		// The saved index is re-selected only when onCreate set up navigation.
		if (!homeButtonDisabled) ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), selectedIndex);

		AdManager2.onActivityStarted(this);
		
		Analytics.onActivityStart(this, "Dashboard (List)");
	}

	@Override
	protected void onStop() {
		super.onStop();

		AdManager2.onActivityStopped(this);

		Analytics.onActivityStop(this);
	}

}
