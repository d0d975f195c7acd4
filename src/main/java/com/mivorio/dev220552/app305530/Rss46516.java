/*
 * Shows an RSS feed, whose URL comes from a string resource, in a pull-to-refresh list, and
 * supplies RSSActivityBase with its layout, adapter, list and navigation hooks. onCreate sets up
 * the list view before the base class's onCreate runs. Taps map list positions to cursor rows
 * through listOffset: a tap opens the entry, and a long press shares its link. The list's scroll
 * state is saved with the instance state and restored on the next onResume.
 */
package com.mivorio.dev220552.app305530;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

/**
 * Displays the Feed in a list.
 */
public class Rss46516 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private PullToRefreshListView listView;

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private boolean plainLayout = false;
	private boolean mediaLayout = false;

	// 1 = card layout without dividers, 0 = list layout with dividers
	private int layoutStyle = 1;


	@Override
	protected final ItemAction getItemAction()
	{
		return linkOpenMode;
	}
	
	ItemAction linkOpenMode = ItemAction.OPEN_LINK_IN_APP;
	
	
	@Override
	protected final void setEntryAdapter( RssEntryAdapter adapter )
	{
		if ( listView != null )
		{
			ListView listView = (ListView) this.listView.getRefreshableView();
			if ( listView != null )
			{
				listView.setAdapter( adapter );
			}
		}
	}
	
	
	@Override
	protected final String getFeedUrl()
	{
		return getString( R.string.Rss46516_rss_feed_url );
	}
	
	
	@Override
	protected final boolean isPlainLayout()
	{
		return plainLayout;
	}
	
	
	@Override
	protected final boolean isMediaLayout()
	{
		return mediaLayout;
	}
	
	
	@Override
	protected final int getEntryLayoutId()
	{
		// Picks one of four row layouts: a media row when either flag is set, and the card variant
		// when layoutStyle is 1.
		if ( plainLayout || mediaLayout  )
		{
			return ( layoutStyle == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row );
		}
		else
		{
			return ( layoutStyle == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row );
		}
	}
	
	
	
	@Override
	protected final ListView getFeedListView()
	{
		return listView != null ? (ListView) listView.getRefreshableView() : null;
	}
	
	
	
	@Override
	protected final RssEntryAdapter getEntryAdapter()
	{
		if ( listView != null )
		{
			ListView listView = (ListView) this.listView.getRefreshableView();
			if ( listView != null )
			{
				// The cast assumes the list wrapped the adapter in a HeaderViewListAdapter because
				// it has header or footer views; it unwraps to reach the feed adapter.
				return (RssEntryAdapter) ( (HeaderViewListAdapter) listView.getAdapter() ).getWrappedAdapter();
			}
		}
		return null;
	}
	
	
	@Override
	protected final String getFeedType()
	{
		return "RSS";
	}


	@Override
	protected final void onRefreshFinished()
	{
		if ( listView != null )
		{
			listView.c();
		}
	}


	@Override
	protected final void onRefreshStarted()
	{
		if ( listView != null )
		{
			listView.d();
		}
	}


	@Override
	protected final Class<?> getContentActivityClass()
	{
		return RSSClassicContentActivity.class;
	}


	@Override
	protected final boolean isHomeAsUpEnabled()
	{
		return homeUpHelper.shouldUseHomeAsUp( this, "list" );
	}
	
	
	@Override
	protected final Intent getHomeIntent()
	{
		final Intent intent = new Intent( Rss46516.this, Rss46516.class );
		// CLEAR_TOP brings back an existing instance of this activity in the task instead of
		// stacking a new one.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.putExtra( "HomeAsUp", true );
		return intent;
	}
	
	
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// The list view is configured before super.onCreate is called
		
		// Set the content view
		setContentView( R.layout.rss_list_rss46516 );
		
		// Prepare the pull-to-refresh
		listView = (PullToRefreshListView) findViewById( R.id.pull_refresh_list );

		// Field initializers run before onCreate, so listOffset goes from 0 to -1: list position 1
		// maps to cursor row 0, and the header row at position 0 maps to -1.
		listOffset--;
		if ( listView != null )
		{
			// Set the refresh listener
			listView.setOnRefreshListener( new RefreshFinishedCallback( this ) );

			ListView lv = (ListView) listView.getRefreshableView();
			if ( lv != null )
			{
				lv.setFooterDividersEnabled( false );
				
				if ( layoutStyle == 0 )
				{
					// Old style list view
					lv.setDivider( new ColorDrawable( getResources().getColor( R.color.list_divider_color ) ) );
					lv.setDividerHeight( 2 );
				}
				else
				if ( layoutStyle == 1 )
				{
					// No dividers (using cards instead)
					lv.setDivider( null );
					lv.setDividerHeight( 0 );
				}
				
				// Item click/long click listeners
				lv.setOnItemLongClickListener( this );
				lv.setOnItemClickListener( this );
			}
		}
		
		super.onCreate( savedInstanceState );
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getSupportMenuInflater().inflate( R.menu.rss_list_options_menu, menu );

		return super.onCreateOptionsMenu( menu );
	}

	private int listOffset = 0;

	@Override
	public void onItemClick( AdapterView<?> l, View v, int position, long id )
	{
		// openEntry receives a cursor index, which is -1 for a tap on the header row.
		openEntry( position + listOffset );
	}


	@Override
	public boolean onItemLongClick( AdapterView<?> l, View v, int position, long id )
	{
		int index = position + listOffset;
		// A long press on the header gives -1 and shares nothing, yet still returns true so the
		// press is consumed.
		if ( index >= 0 )
		{
			Cursor cursor = this.entriesCursor;
			cursor.moveToPosition( index );
			
			// Create a Share intent
			Intent sendIntent = new Intent();
			sendIntent.setAction( Intent.ACTION_SEND );
			
			sendIntent.setType( "text/plain" );
			
			String link = cursor.getString( cursor.getColumnIndexOrThrow( "link" ) );
			// An empty link gives empty share text; otherwise the text is the link followed by ":
			// ".
			String message = link.equals( "" ) ? link : link + ": ";
			sendIntent.putExtra( Intent.EXTRA_TEXT, message );
			
			// Share using the intent
			startActivity( Intent.createChooser( sendIntent, getString( R.string.share_using ) ) );
		}
		
	    return true;
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		// The state is kept in a field and applied in onResume, which then clears it so it is
		// applied only once.
		this.listState = savedInstanceState.getParcelable( "listState" );
		super.onRestoreInstanceState( savedInstanceState );
	}
	
	private Parcelable listState = null;

	@Override
	protected void onResume()
	{
		if ( this.listState != null )
		{
			if ( listView != null )
			{
				( (ListView) this.listView.getRefreshableView() ).onRestoreInstanceState( listState );
			}
			this.listState = null;
		}
		
		super.onResume();
	}

	
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		if ( listView != null )
		{
			// If the list view is missing, the earlier listState (possibly null) is what gets
			// saved.
			this.listState = ( (ListView) this.listView.getRefreshableView() ).onSaveInstanceState();
		}
		savedInstanceState.putParcelable( "listState", this.listState );
	}
}
