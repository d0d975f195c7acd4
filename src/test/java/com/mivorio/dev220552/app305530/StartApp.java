package com.mivorio.dev220552.app305530;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInHost;

/**
 * The app's start: Robolectric stands in for the device. It launches the dashboard, prints what the
 * screen shows and writes it to target/screen-dashboard.png; with -Dopen=TITLE it taps that
 * dashboard row and does the same for the screen that opens (running the services it starts), with
 * -Drow=N also taps row N of that screen's list, and with -Dclick=NAME clicks the view of that id on the
 * last screen shown; after each tap the services it started run and the screen is shown again.
 * Run: mvn -q test -Dtest=StartApp [-Dopen=About] [-Dopen=News -Drow=1] [-Dopen=Podcast -Drow=0 -Dclick=play]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** One instance of each service, as on a device: it takes both its binds and its started intents. */
    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    /**
     * Lengths by source, filled when an asset descriptor is turned into a key and, for other
     * sources, on first request.
     */
    private static final Map<DataSource, ShadowMediaPlayer.MediaInfo> LENGTHS = new HashMap<>();
    /**
     * Shared by all services and raised before each start, so every onStartCommand gets a new id.
     */
    private static int startId;

    @Test
    public void start() throws Exception {
        // The host must be serving before the first screen fetches anything.
        standin.StandInHost.start();
        learnLengths();
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        show("dashboard", dashboard);
        String open = System.getProperty("open");
        if (open == null || open.isEmpty()) {
            return;
        }
        ListView list = ((SherlockListActivity) dashboard).getListView();
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        for (int i = 0; i < titles.length; i++) {
            // Titles match without regard to case, and each matching row is clicked with its
            // position as its id.
            if (titles[i].equalsIgnoreCase(open)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Robolectric only records the started intent, so the screen is built from it below.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        if (next == null) {
            System.out.println("Tapping '" + open + "' opened nothing.");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Binders must be registered before the screen is built, since its setup may already bind
        // to the player.
        bindServices(dashboard.getApplication());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        runStartedServices(opened);
        show(open.toLowerCase(), opened);
        String row = System.getProperty("row");
        // Only the first list found depth-first is tapped. A row that is not a number throws at
        // parseInt.
        ListView rows = row == null || row.isEmpty() ? null : findList(opened.getWindow().getDecorView());
        if (rows != null) {
            int position = Integer.parseInt(row);
            rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
            Intent entry = shadowOf(opened).getNextStartedActivity();
            // If the row opened nothing, the same screen is shown again once its services have
            // run.
            if (entry != null) {
                screen = Class.forName(entry.getComponent().getClassName()).asSubclass(Activity.class);
                opened = Robolectric.buildActivity(screen, entry).setup().get();
            }
            runStartedServices(opened);
            show(open.toLowerCase() + "-row" + row, opened);
        }
        String click = System.getProperty("click");
        if (click != null && !click.isEmpty()) {
            // The name is looked up as an id in the app's package. If no view is found, a message
            // is printed and the run stops.
            View view = opened.findViewById(opened.getResources().getIdentifier(click, "id", opened.getPackageName()));
            if (view == null) {
                System.out.println("No view '" + click + "' on " + opened.getClass().getSimpleName() + ".");
                return;
            }
            view.performClick();
            runStartedServices(opened);
            show(open.toLowerCase() + "-" + click, opened);
        }
    }

    /**
     * Plays the device's part for MediaPlayer: each source's length comes from its own bytes (an asset
     * through the descriptor the app opened, a cached file, a file on the stand-in host, the endless live stream).
     */
    private static void learnLengths() {
        // The player later sees only the key "asset@OFFSET", so the length is stored under that
        // key now, while the descriptor is at hand.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer head = ByteBuffer.allocate(512);
            try {
                // A positional read at the asset's offset, as the asset is a slice of a larger
                // file.
                new FileInputStream(fd).getChannel().read(head, offset);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            LENGTHS.put(DataSource.toDataSource("asset@" + offset), length(head.array()));
            return "asset@" + offset;
        });
        // A null from the mapping stores nothing, so a missing source is tried again on each
        // request.
        ShadowMediaPlayer.setMediaInfoProvider(source -> LENGTHS.computeIfAbsent(source, known -> {
            String name = ReflectionHelpers.getField(known, "dataSource");
            // http names are fetched from the host; all others are read as local files.
            try (InputStream in = name.startsWith("http") ? new URL(name).openStream() : new FileInputStream(name)) {
                return length(in.readNBytes(512));
            } catch (IOException e) {
                return null; // no such source: the player fails, as on a device
            }
        }));
    }

    /** A WAV's length: its data chunk's size over its byte rate; a size at its largest (the live stream's) is endless. */
    private static ShadowMediaPlayer.MediaInfo length(byte[] head) {
        ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // Chunks start after the 12-byte RIFF header. The data chunk's header must lie within the
        // 512 bytes read, or the reads below throw.
        int at = 12;
        while (!new String(head, at, 4, StandardCharsets.US_ASCII).equals("data")) {
            // Skips one chunk: an 8-byte id and size, then its body.
            at += 8 + wav.getInt(at + 4);
        }
        // Read unsigned, so a size of 0xffffffff marks the endless stream rather than -1.
        long size = wav.getInt(at + 4) & 0xffffffffL;
        // The byte rate sits at 28 only when fmt is the first chunk. For example, 32000 data bytes
        // at 16000 bytes/s give 2000 ms.
        return new ShadowMediaPlayer.MediaInfo(size == 0xffffffffL ? Integer.MAX_VALUE : (int) (size * 1000 / wav.getInt(28)), 0);
    }

    /** The one instance of a service type, made on first use. */
    private static ServiceController<? extends Service> service(Class<? extends Service> type) {
        // Created only: starts come through startCommand and binds through onBind on this same
        // instance.
        return SERVICES.computeIfAbsent(type, t -> Robolectric.buildService(t).create());
    }

    /**
     * Plays the system's part: runs the services the screen started (a fetch on the stand-in host), and
     * those that their answers start in turn (the radio's playlist load, then its expansion).
     */
    private static void runStartedServices(Activity activity) throws Exception {
        StandInHost.start();
        // 40 rounds of 25 ms give background fetches about a second. A start queued after the last
        // round is not run.
        for (int round = 0; round < 40; round++) {
            Intent service;
            // Drains every queued start, including those queued by answers handled in the previous
            // round.
            while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                service(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class))
                        .withIntent(service).startCommand(0, ++startId);
            }
            Thread.sleep(25);
            // Runs the main-thread posts that deliver answers, which may queue further starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the system's part for binds: the player's bind to the cache, a screen's bind to the player. */
    private static void bindServices(Application app) {
        String x = "com.mivorio.dev220552.app305530.";
        for (Intent bind : Arrays.asList(new Intent(x + "AudioCache.action.START", null, app, AudioCacheService.class),
                new Intent(x + "audio.action.START", null, app, AudioService.class))) {
            Class<? extends Service> type = AudioService.class.getName().equals(bind.getComponent().getClassName())
                    ? AudioService.class : AudioCacheService.class;
            // A later bindService with an equal intent gets this binder. The cache is registered
            // first because the player binds to it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service(type).get().onBind(bind));
        }
    }

    /**
     * Depth-first: the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void show(String name, Activity activity) throws Exception {
        // Twenty 50 ms idles let posted work and loads settle before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any other kind of activity fails the cast.
        ActionBar bar = activity instanceof SherlockActivity ? ((SherlockActivity) activity).getSupportActionBar()
                : activity instanceof SherlockFragmentActivity ? ((SherlockFragmentActivity) activity).getSupportActionBar()
                : ((SherlockListActivity) activity).getSupportActionBar();
        System.out.println("== " + activity.getClass().getSimpleName() + " | action bar: " + bar.getTitle());
        View root = activity.getWindow().getDecorView();
        // Robolectric lays nothing out by itself, so the window gets a fixed 480×800 size before
        // it is printed and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Only the content is printed; the action bar's title is printed above.
        printTexts(activity.findViewById(android.R.id.content), "  ");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen written to " + png);
    }

    private static void printTexts(View view, String indent) {
        // A hidden view's children are skipped with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // a button shows what it does (play or pause) by its icon: its description is printed
        if (view instanceof ImageButton && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        // Robolectric draws no web page: its text is printed instead
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println(indent + Jsoup.parse(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).text());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
