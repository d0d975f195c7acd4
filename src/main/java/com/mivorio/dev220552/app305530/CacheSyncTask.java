/*
 * Runs in the background to bring the cache service's records for each playlist item in line with
 * disk and playback, then refreshes the list adapter if anything changed. With no playback service
 * it only clears stale downloaded flags; with one, it also requests queued downloads and corrects
 * play states. The radio field is not set by a constructor and must be assigned before execute.
 */
package com.mivorio.dev220552.app305530;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean changed = (Boolean)obj;
		if(!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Radio44631 radio;

	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to sync, so the task reports no
		// change.
		if(radio.playlist == null || radio.audioCacheService == null)
		{
			changed = false;
		} else
		{
			boolean storageReadable = FileUtils.isExternalStorageReadable();
			boolean storageWritable = FileUtils.isExternalStorageWritable();
			changed = false;
			if(radio.audioService != null)
			{
				boolean isServicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem currentItem;
				int count;
				changed = false;
				// The service's current item is used only when the service plays this same
				// playlist; otherwise each entry is compared with AudioItem.empty().
				if(isServicePlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				count = radio.playlist.size();
				for(int index = 0; index < count && !isCancelled(); index++)
				{
					AudioItem item = radio.playlist.getItem(index);
					if(item == null)
						continue;
					String key = item.getUri();
					boolean isCurrentItem = item.isSameItem(currentItem);
					if(radio.audioCacheService.isCached(key))
					{
						CacheItem cacheItem = radio.audioCacheService.getItem(key);
						// A record marked downloaded is reset when storage can't be read or the
						// track file is not found.
						if(cacheItem.isDownloaded() && (!storageReadable || !radio.isTrackCached(key)))
						{
							radio.audioCacheService.setDownloaded(key, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// Queued items are requested only when storage is writable, and only for
						// downloadable, non-local sources.
						if(storageWritable && state == CacheState.QUEUED)
						{
							if(item.isDownloadable() && !item.getSource().isLocal())
								radio.audioCacheService.requestDownload(item.getUri(), false, false);
						} else
						if(state == CacheState.PLAYING || state == CacheState.STREAMING)
						{
							// A PLAYING or STREAMING mark on any item that is not the service's
							// current one becomes STOPPED.
							if(!isServicePlaylist || !isCurrentItem)
							{
								radio.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// The current item gets STREAMING, PLAYING or PAUSED from the service even
					// when it is uncached, and a change is reported each time, even if the status
					// was already set.
					if(isServicePlaylist && isCurrentItem)
						if(radio.audioService.isPlaying())
						{
							if(radio.audioService.isStreaming())
							{
								radio.audioCacheService.setStatus(key, CacheState.STREAMING);
								changed = true;
							} else
							{
								radio.audioCacheService.setStatus(key, CacheState.PLAYING);
								changed = true;
							}
						} else
						if(radio.audioService.isPaused())
						{
							radio.audioCacheService.setStatus(key, CacheState.PAUSED);
							changed = true;
						}
				}

			} else
			{
				int count = radio.playlist.size();
				int index = 0;
				while(index < count && !isCancelled()) 
				{
					AudioItem item = radio.playlist.getItem(index);
					if(item != null)
					{
						String key = item.getUri();
						if(radio.audioCacheService.isCached(key))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(key);
							if(cacheItem.isDownloaded() && (!storageReadable || !radio.isTrackCached(key)))
							{
								radio.audioCacheService.setDownloaded(key, false);
								changed = true;
							}
						}
					}
					index++;
				}
			}
		}
		return changed;
	}
}
