package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: title and home button, the list navigation between the
 * dashboard's sections, and the menu items all screens share.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * The index of the activity's section in the dashboard's class list, or -1.
     */
    static int getSelectedNavigationIndex(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classes.length; i++) {
            // Entries are class names relative to the package. For example, "Podcast" matches
            // <package>.Podcast, so a class in a sub-package needs that sub-package in its entry.
            if (activity.getClass().getName().equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    static String getActivityTitle(Activity activity, int index) {
        String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        // An index outside the titles array falls back to the activity's own title.
        return index >= 0 && index < titles.length ? titles[index] : activity.getTitle().toString();
    }

    /**
     * Puts the sections' titles in the action bar's list navigation with this screen's selected;
     * picking another section opens it. A screen that is not a section keeps its title instead.
     */
    static void setupNavigation(final Activity activity, ActionBar actionBar, final int selected) {
        // A screen that is not a section gets no list navigation.
        if (selected < 0) {
            actionBar.setDisplayShowTitleEnabled(true);
            return;
        }
        final String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        final String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        // The themed context makes the spinner's text match the action bar's theme.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(actionBar.getThemedContext(),
                R.layout.sherlock_spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // Choosing the section already shown opens nothing. Positions past the end of the
                // class list also open nothing.
                if (position != selected && position < classes.length) {
                    ActivityLauncher.launchActivityByName(activity, classes[position], titles[position]);
                }
                // The selection is always reported as handled.
                return true;
            }
        });
        setSelectedNavigationItem(actionBar, selected);
    }

    static void setSelectedNavigationItem(ActionBar actionBar, int index) {
        // Calls from any screen go through this check: a null bar, index -1 or a bar not in list
        // mode leaves the selection unchanged.
        if (actionBar != null && index >= 0 && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setSelectedNavigationItem(index);
        }
    }

    static void inflateMenu(MenuInflater inflater, Menu menu) {
        menu.add(Menu.NONE, R.id.app_info, Menu.CATEGORY_SECONDARY, R.string.menu_app_info);
    }

    /**
     * Home goes back to the dashboard; the app-info item opens dialog 0.
     */
    static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home always starts the dashboard, whatever screen it is pressed on.
                activity.startActivity(Dashboard_000.createIntent(activity));
                return true;
            case R.id.app_info:
                // Dialog 0 must match the id each screen's onCreateDialog answers.
                activity.showDialog(0);
                return true;
            default:
                // False lets the caller hand the item to super.
                return false;
        }
    }

    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
