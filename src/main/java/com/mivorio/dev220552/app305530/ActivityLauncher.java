/*
 * Starts another screen of the app, either from a ready-made Intent or by resolving a class name
 * inside the app's own package. Activity classes and ready-made intents are not started here: they
 * are wrapped in an IntentLaunchTask and handed to AdManager2.showInterstitialAd. Any other class
 * is instantiated and its runIntent methods are invoked reflectively.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity activity, Intent intent) {
        AdManager2.isEnabled();
        AdManager2.showInterstitialAd(activity, new IntentLaunchTask(activity, intent));
    }

    /**
     * Builds the class name as the source package plus '.' plus className, so package
     * "com.example" and class "Settings" give "com.example.Settings". If the class is unknown, or
     * cannot be built through a public no-argument constructor, the call ends quietly with nothing
     * launched.
     */
    public static void launchActivityByName(Activity source, String className, String activityName) {
        String targetName = source.getPackageName() + '.' + className;
        try {
            Class<Activity> activityClass = Activity.class;
            Class targetClass = Class.forName(targetName);
            if (activityClass.isAssignableFrom(targetClass)) {
                Intent activityIntent = new Intent(source, targetClass);
                // With CLEAR_TOP, if the target activity is already in the task, it comes to the
                // front and the activities above it are finished, instead of a new copy being
                // stacked.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AdManager2.isEnabled();
                AdManager2.showInterstitialAd(source, new IntentLaunchTask(source, activityIntent));
            } else {
                Object targetInstance = targetClass.newInstance();
                Method[] methods = targetClass.getDeclaredMethods();
                // Every declared method named runIntent is invoked with the source activity. The
                // screen is tracked under activityName only after an invoke returns normally, so
                // an exception thrown inside runIntent skips the tracking.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(targetInstance, source);
                            Analytics.trackScreen(activityName);
                        } catch (InvocationTargetException iteEx) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException cnfEx) {
        } catch (InstantiationException iex) {
        } catch (IllegalAccessException iex) {
        }
    }
}
