/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. The current playlist lives in a static field shared with
 * callers: LOAD and EXPAND set it, and EXPAND and SAVE read it, so EXPAND needs a playlist to be
 * loaded or set first. Each status change is also written to SharedPreferences, so other
 * components can query progress through the static getStatus helpers even when the service is not
 * running. A CANCEL intent is handled in onStartCommand on the main thread. It sets flags and task
 * states that the worker checks between steps.
 */
package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44631_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives any one service instance; it is the only channel by which a loaded or
	 * expanded playlist reaches callers.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast read it,
	 * so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
	 * on the worker thread.
	 */
	private volatile boolean cancelled;

	public Radio44631_PlaylistManager()
	{
		super( "Radio44631_PlaylistManager" );
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	static void setCurrentPlaylist( Playlist playlist )
	{
		Radio44631_PlaylistManager.currentPlaylist = playlist;
	}

	
	static boolean isLoadingOrExpanding( ContextWrapper cw )
	{
		// Reads the persisted status rather than the instance field, so any ContextWrapper can ask
		// without holding the service.
		PlaylistStatus status = Radio44631_PlaylistManager.getStatus( cw );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	
	static boolean isSavingOrExpanding( ContextWrapper cw )
	{
		PlaylistStatus status = Radio44631_PlaylistManager.getStatus( cw );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	
	static boolean isExpanding( ContextWrapper cw )
	{
		PlaylistStatus status = Radio44631_PlaylistManager.getStatus( cw );
		return ( status == PlaylistStatus.EXPANDING );
	}
	
	
	/**
	 * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
	 * if the stored string names no constant.
	 */
	static PlaylistStatus getStatus( ContextWrapper cw )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = cw.getSharedPreferences( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager", Context.MODE_PRIVATE );
		if ( preferences != null && preferences.contains( "STATUS" ) )
		{
			status = PlaylistStatus.valueOf( preferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		
		return status;
	}
	
	
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;

		// commit() writes synchronously, so a getStatus call made after this returns already sees
		// the new value.
		SharedPreferences preferences = this.getSharedPreferences( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager", Context.MODE_PRIVATE );
		if ( preferences != null )
		{
			SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null )
			{
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Returns null whenever the playlist was not read; the reason is left in the status (STALE,
	 * NOT_FOUND, ERROR_LOADING), or the status stays LOADING if storage was cancelled.
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMilliSecs )
	{
		Playlist playlist = null;
		
		playlistStorage = new PlaylistStorage();
		if ( playlistStorage != null )
		{	
			try
			{	
				// Time is taken before loading, so the time spent reading the file is not counted
				// in the age.
				long now = System.currentTimeMillis();
				playlistStorage.load( this, filename );

				if ( !playlistStorage.isCancelled() && !playlistStorage.hasFailed() )
				{
					// Check for expiry
					long ageMilliSecs = now - playlistStorage.savedTimeMillis;
					
					// With the default maxAge of 86,400,000 ms (one day), a file saved 25 hours
					// ago has age 90,000,000 and is STALE; a negative age (saved time in the
					// future) is stale too, and maxAge <= 0 turns the check off.
					if ( maxAgeMilliSecs > 0 && ( ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs ) )
					{
						// Stale
						setStatus( PlaylistStatus.STALE );
					}
					else
					{
						// Load it
						playlist = playlistStorage.readPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
				else if ( playlistStorage.hasFailed() )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch ( FileNotFoundException fnfe )
			{
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException ioe )
			{
				ioe.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return playlist;
	}
	
	
	private void savePlaylist( Playlist playlist, String filename )
	{
		// Empty or missing input fails without touching storage and reports ERROR_SAVING with only
		// the filename.
		if ( playlist == null || filename == null || "".equals( filename ) )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
		else
		{
			setStatus( PlaylistStatus.SAVING );
			// Replacing the field makes this save the task that CANCEL targets; onDestroy leaves
			// it alone while the status is SAVING.
			playlistStorage = new PlaylistStorage( playlist );
			if ( playlistStorage == null )
			{
				return;
			}

			try
			{
				playlistStorage.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				
				Intent intent = new Intent();
				intent.setAction( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				intent.addCategory( Intent.CATEGORY_DEFAULT );
				
				intent.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename );
				
				sendBroadcast( intent );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_SAVING );
				broadcastError( filename, null );
			}
		}
	}
	
	
	/**
	 * The STATUS extra comes from the field, so every caller here calls setStatus first to say why
	 * it failed.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent intent = new Intent();
		intent.setAction( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.ERROR" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		
		intent.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.STATUS", status.name() );

		if ( filename != null )
		{
			intent.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename );
		}
		
		if ( playlistId != null )
		{
			intent.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		}
		
		sendBroadcast( intent );
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	@Override
	public void onDestroy()
	{
		/**
		 * Cancels the load/save
		 */
		
		// Cancel the load
		if ( status != PlaylistStatus.SAVING && playlistStorage != null && ( playlistStorage.isPending() || playlistStorage.isRunning() ) )
		{
			// Only a pending or running load is cancelled here; a save in progress is allowed to
			// finish.
			playlistStorage.state = TaskState.CANCELLED;
		}

		// Cancel the expand
		if ( playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning() ) )
		{
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}


	/**
	 * The IntentService calls this method from the default worker thread with the intent that started the service.
	 * When this method returns, IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		if ( intent != null )
		{
			final String actionString = intent.getAction();
			
			if ( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.LOAD".equals( actionString ) )
			{
				// LOADING is set before the extras are read, so isLoadingOrExpanding is true for
				// the whole request.
				setStatus( PlaylistStatus.LOADING );
				
				String filename = intent.getStringExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME" );
				// One day is the default when the caller gives no max age.
				long maxAgeMilliSecs = intent.getLongExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );
				
				if ( filename == null || "".equals( filename ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
				else
				{
					Playlist playlist = loadPlaylist( filename, maxAgeMilliSecs );
					
					// Any cancellation signal wins over the result: the status becomes
					// CANCELLED_LOADING and any playlist that was read is dropped.
					if ( cancelled || ( playlistStorage != null && playlistStorage.isCancelled() )
							|| ( playlistExpander != null && playlistExpander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else
					{
						if ( playlist == null )
						{
							// Broadcast a "not loaded" message
							Intent i = new Intent();
							i.setAction( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							i.addCategory( Intent.CATEGORY_DEFAULT );
							
							// Carries the reason loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers can decide whether to fetch again.
							i.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.STATUS", status.name() );
							i.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename );
							
							sendBroadcast( i );
						}
						else
						{
							if ( playlist != null )
							{
								// Broadcast a "loaded" message
								Intent i = new Intent();
								i.setAction( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								i.addCategory( Intent.CATEGORY_DEFAULT );
								
								// Set current playlist and broadcast back to main
								setCurrentPlaylist( playlist );
								i.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename );
								
								sendBroadcast( i );
							}
						}
					}
				}
			}
			else
			if ( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.EXPAND".equals( actionString ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				
				Playlist playlist = null;
				String basePlaylistId = null;
				boolean isError = false;

				// Expansion starts from the shared current playlist; with none set, the request
				// ends in ERROR_EXPANDING with no id.
				Playlist basePlaylist = getCurrentPlaylist();
				
				if ( basePlaylist != null )
				{
					basePlaylistId = basePlaylist.getId();

					// Each resource ID extra must be supplied; 0 is only the default when an extra
					// is absent.
					int filesResId = intent.getIntExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILES_RES_ID", 0 );
					int titlesResId = intent.getIntExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.TITLES_RES_ID", 0 );
					int descriptionsResId = intent.getIntExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					int trackTypesResId = intent.getIntExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					String playlistFilename = intent.getStringExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME" );
					// Empty filename or a missing flag means no save; a null filename passes this
					// test and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ! "".equals( playlistFilename ) && intent.getBooleanExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
					
					// A cancel that arrived before building starts returns at once, before any
					// work is done.
					if ( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, basePlaylist.getId() );
						return;
					}
					else
					{
						if ( basePlaylist != null )
						{	
							Resources res = getResources();
							if ( res != null )
							{
								// Expand the playlist
								playlistExpander = new PlaylistBuilder( basePlaylist.getId(), basePlaylist.getName() );
								if ( playlistExpander != null )
								{
									String[] files = res.getStringArray( filesResId );
									String[] titles = res.getStringArray( titlesResId );
									String[] descriptions = res.getStringArray( descriptionsResId );
									String []trackTypes = res.getStringArray( trackTypesResId );
									
									// The builder first copies the base playlist's tracks, current
									// index, playback order and repeat mode, then appends the
									// entries from the four resource arrays.
									playlist = playlistExpander
											.setTracks( basePlaylist.getTracks() )
											.setCurrentTrack( basePlaylist.getCurrentTrackIndex() )
											.setPlaybackOrder( basePlaylist.getPlaybackOrder() )
											.setRepeatMode( basePlaylist.getRepeatMode() )
											.addTracks( files, titles, descriptions, trackTypes )
											.build();
									
									if ( playlistExpander.isCancelled() )
									{
										isError = true;
									}
									else
									{
										if ( playlist == null )
										{
											isError = true;
										}
										else
										{
											// Expanded
											setStatus( PlaylistStatus.EXPANDED );
											
											if ( playlist != null )
											{
												// Set current playlist and broadcast back to main
												final Intent i = new Intent();
												i.setAction( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
												i.addCategory( Intent.CATEGORY_DEFAULT );
												
												// Published before the broadcast and before the
												// optional save, so the status goes EXPANDED, then
												// SAVING and then SAVED or ERROR_SAVING.
												setCurrentPlaylist( playlist );
												i.putExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.PLAYLIST_ID", playlist.getId() );
												
												sendBroadcast( i );
												
												if ( saveAfterExpanding )
												{
													savePlaylist( playlist, playlistFilename );
												}
											}
										}
									}
								}
							}
							else
							{
								isError = true;
							}
						}
					}
					
					// Checked after the whole build, so a cancel during build() is reported as
					// CANCELLED_EXPANDING rather than as ERROR_EXPANDING.
					if ( ( playlistExpander != null && playlistExpander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, basePlaylistId );
					}
					else 
					{
						if ( isError )
						{
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							broadcastError( null, basePlaylistId );
						}
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else
			if ( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.SAVE".equals( actionString ) )
			{
				setStatus( PlaylistStatus.SAVING );
				
				// Saves whatever playlist is current; if none is set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist( getCurrentPlaylist(), intent.getStringExtra( "com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME" ) );
			}
			else
			if ( "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.CANCEL".equals( actionString )  )
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}


	@Override
	public int onStartCommand( final Intent intent, int flags, int startId )
	{
		/**
		 * Cancels the load/save
		 */
		
		if ( intent != null && "com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.CANCEL".equals( intent.getAction() )  )
		{
			// Cancel the load/save
			cancelled = true;
			if ( playlistStorage != null )
			{
				playlistStorage.state = TaskState.CANCELLED;
			}

			// Cancel the expander
			if ( playlistExpander != null )
			{
				playlistExpander.cancel();
			}
			
			// The CANCEL intent itself is still passed to super and queued, and onHandleIntent
			// ignores it.
			stopSelf();
		}

		return super.onStartCommand( intent, flags, startId );
	}
}
