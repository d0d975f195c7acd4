package com.mivorio.dev220552.app305530;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric stands in for the device. It launches the dashboard, prints what the
 * screen shows and writes it to target/screen-dashboard.png; with -Dopen=TITLE it taps that
 * dashboard row and does the same for the screen that opens.
 * Run: mvn -q test -Dtest=StartApp [-Dopen=About]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        standin.StandInHost.start();
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        show("dashboard", dashboard);
        String open = System.getProperty("open");
        if (open == null || open.isEmpty()) {
            return;
        }
        ListView list = ((SherlockListActivity) dashboard).getListView();
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(open)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        if (next == null) {
            System.out.println("Tapping '" + open + "' opened nothing.");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(open.toLowerCase(), Robolectric.buildActivity(screen, next).setup().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActionBar bar = activity instanceof SherlockActivity ? ((SherlockActivity) activity).getSupportActionBar()
                : ((SherlockListActivity) activity).getSupportActionBar();
        System.out.println("== " + activity.getClass().getSimpleName() + " | action bar: " + bar.getTitle());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(activity.findViewById(android.R.id.content), "  ");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen written to " + png);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
