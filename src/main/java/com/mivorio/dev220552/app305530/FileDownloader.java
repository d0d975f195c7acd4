/*
 * Downloads one URI per intent to a file or directory on the IntentService worker thread, holding
 * a Wi-Fi lock during the transfer. It reports each stage through broadcasts: DOWNLOADING,
 * PROGRESS, DOWNLOADED, CANCELLED or ERROR. A cancel request is handled on the main thread in
 * onStartCommand, which sets volatile flags that the worker thread reads. currentUri, shared by
 * both threads, decides which download a cancel request targets.
 */
package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * A new listener is made for each download; its cancelled flag is set together with this
	 * service's own flag.
	 */
	FileDownloadListener progressListener;
	
	/**
	 * Volatile because onStartCommand and onDestroy write it on the main thread while
	 * onHandleIntent reads it on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile String currentUri;

	public final static String ACTION_CANCEL = "com.mivorio.dev220552.app305530.FileDownloader.action.CANCEL";
	private final static String BROADCAST_PROGRESS = "com.mivorio.dev220552.app305530.FileDownloader.broadcast.PROGRESS";
	private final static String BROADCAST_CANCELLED = "com.mivorio.dev220552.app305530.FileDownloader.broadcast.CANCELLED";
	private final static String BROADCAST_DOWNLOADING = "com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADING";
	private final static String BROADCAST_DOWNLOADED = "com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev220552.app305530.FileDownloader.broadcast.ERROR";
	
	// Intent Parameters
	private final static String EXTRA_FROM_URI = "com.mivorio.dev220552.app305530.extra.FROM_URI";
	private final static String EXTRA_TO_PATH = "com.mivorio.dev220552.app305530.extra.TO_PATH";
	private final static String EXTRA_ACCEPT_HEADER = "com.mivorio.dev220552.app305530.extra.ACCEPT_HEADER";
	private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev220552.app305530.extra.UNACCEPTABLE_MIME_TYPES";
	private final static String EXTRA_OVERWRITE = "com.mivorio.dev220552.app305530.extra.OVERWRITE";
	private final static String EXTRA_AUTOPLAY = "com.mivorio.dev220552.app305530.extra.AUTOPLAY";
	// Broadcast Parameters
	private final static String EXTRA_ERROR_MESSAGE = "com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE";
	private final static String EXTRA_PROGRESS_BYTES = "com.mivorio.dev220552.app305530.extra.PROGRESS_BYTES";
	private final static String EXTRA_TOTAL_BYTES = "com.mivorio.dev220552.app305530.extra.TOTAL_BYTES";

	@Override
	public void onDestroy() {
		// Marks any running download as cancelled when the service is torn down.
		cancelled = true;
		if (progressListener != null) progressListener.cancelled = true;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent!=null) {
			final String action = intent.getAction();
			if (action !=null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// A cancel without a URI stops the current download; an empty URI, or one that
				// differs from currentUri, is ignored. For example, while "a" is downloading, a
				// cancel for "b" has no effect.
				if (fromUri!=null && (fromUri.length()==0 || !fromUri.equals(currentUri))) {
					return super.onStartCommand(intent, flags, startId); // Not our task to cancel
				}
				cancelled = true;
				if (progressListener != null) progressListener.cancelled = true;
				// currentUri may still be null here if no download has started yet.
				broadcastCancelled(currentUri);
				stopSelf();
			}
		}
		
		// Every intent, cancels included, is passed to super and so queued for onHandleIntent;
		// this is why onHandleIntent returns early for cancels.
		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand; it downloads nothing.
		if (ACTION_CANCEL.equals(intent.getAction())) return;
		// Cleared for each new intent, so a cancel of an earlier download does not stop this one.
		cancelled = false;
		
		// Intent Parameters
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptableMIMETypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		// Without a source or target nothing is downloaded; only an ERROR broadcast is sent.
		if (currentUri==null || toPath==null) {
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
		
		else {

			File downloadedFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMIMETypes, overwrite);
			
			// Cancellation is checked first, so a cancelled download reports CANCELLED even when a
			// file was returned; a null result comes from the IOException path, which has already
			// broadcast ERROR.
			if (cancelled)
				broadcastCancelled(currentUri);
			else if (downloadedFile == null)
				/*nothing*/;
			else
			{
				boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
				broadcastDownloaded(currentUri, downloadedFile.getAbsolutePath(), autoplay);
			}
			
		}
	}

	private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMIMETypes, final boolean overwrite) {
		if (fromUri==null || toPath==null) return null;

		File toFile = new File(toPath);
		if (toFile.isDirectory()) {
			// When the target is a directory, the file name is guessed from the source URI.
			String fileName = URLUtil.guessFileName(fromUri, null, null);
			if (fileName == null) {
				// This is thrown before the try block, so no ERROR broadcast is sent for it.
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, fileName);
		}
		// With overwrite off, an existing file is returned at once and later reported as
		// downloaded without any network access.
		if (!overwrite && toFile.exists()) return toFile;

		
    	WifiManager wm = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
    	WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    	try {
    				
			if (wl != null) {
				
				// Not reference-counted, so a single release frees the lock however many times it
				// was acquired.
				wl.setReferenceCounted(false);
				try {
					// If acquiring the lock is unsupported, the failure is logged and the download
					// goes on without it.
					wl.acquire();
				} catch(UnsupportedOperationException userOp) {
					userOp.printStackTrace();
				}
				
				// WifiManager.WifiLock.isHeld() Returns true if this lock has been acquired and not yet released.

			}

			// Broadcast DOWNLOADING
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_DOWNLOADING);
			// Every broadcast carries CATEGORY_DEFAULT, so receivers' intent filters must list
			// that category to match.
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
			// Reports the resolved path, which differs from the requested one when the target was
			// a directory.
			broadcastIntent.putExtra(EXTRA_TO_PATH, toFile.getAbsolutePath());
			sendBroadcast(broadcastIntent);
			
			progressListener = new FileDownloadListener(this, fromUri);
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// The content type is checked before the body is read; a rejection is raised as
				// FileNotFoundException, an IOException, so it takes the ERROR path with that
				// message.
				if (unacceptableMIMETypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMIMETypes)) {
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.downloadToFile(connection, toFile, progressListener);
			}
    		
		} catch (IOException e) {
			e.printStackTrace();
			// Broadcast ERROR
			broadcastError(fromUri, e.getMessage());
			return null;
		} finally {
			// Make sure we release the wifi lock
    		if (wl != null && wl.isHeld()) {
				wl.release();
    		}

		}

		return toFile;
		
	}

 
	/**
	 * InputStream progress (or end of stream reached) event.
	 * @param iPositionSoFar		Current position in the stream
	 * @param iTotalSize			Total byte count of the stream, if known; else -1.
	 */
	final void broadcastProgress(final String uri, long iPositionSoFar, long iTotalSize) {
		//TODO:throttle when sending updates to avoid flooding other apps' BroadcastReceivers with progress updates
		Intent broadcastIntent = new Intent();
		// Package-private, so other classes in this package can report progress tagged with the
		// download's URI.
		broadcastIntent.setAction(BROADCAST_PROGRESS); //Action = PROGRESS
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
		broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, iPositionSoFar);
		broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, iTotalSize);
		sendBroadcast(broadcastIntent);
	}	

	private void broadcastDownloaded(final String uri, final String toPath, final boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DOWNLOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		// The autoplay value is passed through unchanged from the request.
		broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(broadcastIntent);
	}
	
	private void broadcastCancelled(String uri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_CANCELLED); //Action = CANCELLED
		broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String uri, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
		// The message can be null, because Throwable.getMessage may return null.
		broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(broadcastIntent);
	}

}
