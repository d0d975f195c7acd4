/*
 * Handles each intent on the IntentService worker thread, one at a time. It reads the channel id,
 * URL and flags from the extras, stores the refresh start time for the channel in shared
 * preferences, then downloads the feed over HTTP and unwraps gzip if the response says so. The
 * stream goes through a StreamParser whose element handlers depend on the detected format, and
 * RssItem receives what is parsed. The running parser sits in a static field so onDestroy can
 * abort it. Errors are shown through the Handler made in onCreate.
 */
package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.xml.parser.ParseException;
import com.xml.parser.StreamParser;
import com.xml.parser.element.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Fetches one feed per intent, stores its items through RssItem and broadcasts FEED_STARTING
 * before the work and FEED_PROCESSED once no fetch is still counted as running.
 */
public class RssService extends IntentService {

	/**
	 * Holds the parser of the fetch in progress. It is set just before parse and cleared at the
	 * end of onHandleIntent, so onDestroy aborts only a parser that is still set.
	 */
	private static StreamParser<RssItem> sParser = null;
	/**
	 * Static, so it is shared by every instance. It is incremented before each fetch and
	 * decremented after it, and FEED_PROCESSED is sent only when it is back at 0.
	 */
	private static int sServiceCount = 0;
	private long mChannelId = -1L;
	private String mUrl = "";
	private Handler mHandler = null;
	private RssItem mItemSaver = null;
	private HandlerListBuilder mHandlerListBuilder = new HandlerListBuilder();

	public RssService() {
		super("RssService");
	}

	// Reports an error message on the thread that created the service
	private void showError(String message) {
		if (mHandler != null) {
			Handler handler = mHandler;
			if (handler != null) {
				handler.post(new ToastMessageRunnable(this, message));
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so the runnables showError posts from the worker
		// thread run there.
		mHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		if (sParser != null) {
			sParser.abort();
			sParser = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		mUrl = "";
		if (extras != null) {
			mChannelId = extras.getLong("CHANNEL_ID");
			mUrl = extras.getString("URL");
			boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean youTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
			// YouTube feeds turn mediaSupport off for choosing handlers, but saveMedia below is
			// still true because it ORs youTubeFeed back in.
			if (youTubeFeed) {
				mediaSupport = false;
			}

			Intent startingIntent = new Intent();
			startingIntent.setAction("com.mivorio.dev220552.app305530.intent.action.FEED_STARTING");
			startingIntent.addCategory("android.intent.category.DEFAULT");
			startingIntent.putExtra("URL", mUrl);
			startingIntent.putExtra("STARTING", true);
			sendBroadcast(startingIntent);

			sServiceCount++;
			// Taken before any item is stored. It is saved per channel and later used as the
			// cutoff for deleting items this refresh did not update.
			String dateBeforeRefresh = DateHelper.getCurrentDate();
			String channelId = String.valueOf(mChannelId);
			SharedPreferences preferences = getSharedPreferences("com.mivorio.dev220552.app305530.RssRefreshDates", MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					// The key is the channel id as a decimal string; for example, channel 42 is
					// stored under "42".
					editor.putString(channelId, dateBeforeRefresh);
					editor.commit();
				}
			}

			boolean parsed = false;
			if (!flickrActivity) {
				ContentResolver contentResolver = getContentResolver();
				String url = mUrl;
				// This is a plain substring test on the URL, and a null or empty URL gives false.
				boolean isPinterest = url != null && !url.equals("") && url.contains("www.pinterest.com");
				long channel = mChannelId;
				boolean saveMedia = mediaSupport || youTubeFeed;
				mItemSaver = new RssItem(contentResolver, channel, saveMedia, isPinterest);
				// The user agent is set both as a system property and in the client params below.
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev220552.app305530)");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				try {
					HttpGet get = new HttpGet(url);
					// Socket read timeout of 10000 ms, that is 10 seconds.
					params.setParameter("http.socket.timeout", 10000);
					params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev220552.app305530)");
					// Redirects are not followed, so the response of the requested URL itself is
					// read.
					HttpClientParams.setRedirecting(params, false);
					HttpResponse response = client.execute(get);
					InputStream content = response.getEntity().getContent();
					PushbackInputStream stream = null;
					Header encoding = response.getFirstHeader("Content-Encoding");
					// Only gzip is unwrapped, and the comparison ignores case, so "GZIP" matches
					// too.
					if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
						content = new GZIPInputStream(content);
					}
					try {
						FeedInputStream feedStream = new FeedInputStream(content);
						// The pushback size of 1024 equals the size of head, so every byte read
						// for the peek can be pushed back.
						stream = new PushbackInputStream(feedStream, 1024);

						// Peek at the start of the document to detect the feed format
						byte[] head = new byte[1024];
						// A single read may return fewer than 1024 bytes, and format detection
						// sees only what it returned. The rest of head stays zero.
						int read = stream.read(head);
						String firstBytes = new String(head);
						boolean isRdf = firstBytes.contains("<rdf:RDF");
						boolean isAtom = firstBytes.contains("<feed");
						boolean isRss = firstBytes.contains("<rss");
						// read is -1 on an empty body, so nothing is pushed back and the parser
						// gets an empty stream.
						if (read > 0) {
							stream.unread(head, 0, read);
						}
						// Unknown format: try both RSS and Atom
						if (!isRdf && !isAtom && !isRss) {
							isRss = true;
							isAtom = true;
						}

						// The formats are not exclusive: a head containing both "<rss" and "<feed"
						// gets both handler sets, added in the order RDF, RSS, Atom.
						HandlerListBuilder builder = mHandlerListBuilder;
						ArrayList<ElementHandler> handlers = new ArrayList<>();
						if (isRdf) {
							builder.addHandlers(handlers, new RdfChannelHandler(), mediaSupport, youTubeFeed, true);
							builder.addHandlers(handlers, new RdfItemHandler(), mediaSupport, youTubeFeed, true);
						}
						if (isRss) {
							builder.addHandlers(handlers, new RssHandler(mediaSupport), mediaSupport, youTubeFeed, true);
						}
						if (isAtom) {
							builder.addHandlers(handlers, new AtomHandler(), mediaSupport, youTubeFeed, true);
						}
						ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
						StreamParser<RssItem> parser = new StreamParser<>(handlerArray);
						// Published before parse so onDestroy can abort it while the stream is
						// still being read.
						sParser = parser;
						parser.parse(stream, mItemSaver);
						// Reached only when parse returns without an exception. This flag guards
						// the deletion of stale items below.
						parsed = true;
					} catch (ParseException e) {
						// Caught before the general Exception so a parse failure gets its own
						// message.
						showError(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showError(e.toString());
					} finally {
						if (stream != null) {
							stream.close();
						}
						content.close();
					}
				} catch (UnknownHostException e) {
					showError(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					showError(e.getMessage());
				} catch (IllegalArgumentException e) {
					showError(e.getMessage());
				} catch (IllegalStateException e) {
					showError(getString(R.string.invalid_url_unable_to_process_data));
				}
			} else {
				// In this branch there is no format detection and no FeedInputStream. It always
				// uses the RSS handler with media on, Pinterest off, and false as the last builder
				// argument.
				ContentResolver contentResolver = getContentResolver();
				String url = mUrl;
				long channel = mChannelId;
				mItemSaver = new RssItem(contentResolver, channel, true, false);
				// Here the user agent is set only as a system property, not in the client params.
				System.setProperty("httpclient.useragent", "com.mivorio.dev220552.app305530");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				try {
					HttpGet get = new HttpGet(url);
					params.setParameter("http.socket.timeout", 10000);
					HttpClientParams.setRedirecting(params, false);
					HttpResponse response = client.execute(get);
					InputStream content = response.getEntity().getContent();
					PushbackInputStream stream = null;
					Header encoding = response.getFirstHeader("Content-Encoding");
					if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
						content = new GZIPInputStream(content);
					}
					try {
						stream = new PushbackInputStream(content, 1024);
						HandlerListBuilder builder = mHandlerListBuilder;
						ArrayList<ElementHandler> handlers = new ArrayList<>();
						builder.addHandlers(handlers, new RssHandler(true), true, false, false);
						ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
						(sParser = new StreamParser<>(handlerArray)).parse(stream, mItemSaver);
						parsed = true;
					} catch (ParseException e) {
						showError(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						showError(e.toString());
					} finally {
						if (stream != null) {
							stream.close();
						}
						content.close();
					}
				} catch (UnknownHostException e) {
					showError(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					showError(e.getMessage());
				} catch (IllegalArgumentException e) {
					showError(e.getMessage());
				} catch (IllegalStateException e) {
					showError(getString(R.string.invalid_url_unable_to_process_data));
				}
			}

			sServiceCount--;
			// Deletes this channel's items not touched since dateBeforeRefresh, i.e. items absent
			// from the fetched feed, once the whole feed was read.
			if (parsed && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
				ContentResolver contentResolver = getContentResolver();
				String[] selectionArgs = {String.valueOf(mChannelId), dateBeforeRefresh};
				contentResolver.delete(FeedItems.CONTENT_URI, "channel_id= ? AND last_update < ?", selectionArgs);
			}
			// When fetches overlap, the broadcast carries the URL of the fetch that brought the
			// count back to 0.
			if (sServiceCount == 0) {
				Intent processedIntent = new Intent();
				processedIntent.setAction("com.mivorio.dev220552.app305530.intent.action.FEED_PROCESSED");
				processedIntent.addCategory("android.intent.category.DEFAULT");
				processedIntent.putExtra("URL", mUrl);
				processedIntent.putExtra("STARTING", false);
				sendBroadcast(processedIntent);
			}
			// Cleared so a later onDestroy does not abort a parser that has already finished.
			if (sParser != null) {
				sParser = null;
			}
		}
	}
}
