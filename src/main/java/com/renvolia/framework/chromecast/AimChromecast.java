/*
 * Drives playback on a Cast receiver through the Cast companion library's VideoCastManager. It
 * handles live streams, on-demand playlists, and an optional pre-roll clip that plays before the
 * requested media. initialise() must run first: it opens the on-demand progress database, builds
 * the cast manager and the route callback, and starts and binds the notification service; most
 * other methods return early while castManager is null or no device is connected. Device callbacks
 * enter through CastConsumer and routeCallback, and receiver status flows through
 * handlePlaybackStatus into updateAndPostState. updateAndPostState posts each state to a
 * main-thread MessageHandler, which hands it to the host, the on-demand listener and the audio
 * event listeners. A session GUID written into each cast's custom data separates this sender's
 * media from media cast by another session, and connection changes also reach Observable observers
 * as ConnectionState values.
 */
package com.renvolia.framework.chromecast;

import app.playback.AudioEventListener;
import app.playback.MediaButtonConfig;
import app.playback.OnDemandInfoDatabase;
import app.playback.ProgressPercentListener;
import app.playback.UrlDecorationListener;
import app.playback.UrlDecorator;
import app.media.MediaSessionController;
import app.media.RouteVolumeController;
import app.chromecast.ChromecastPlayer;
import app.strings.StringResources;
import app.util.IndexedHelpers;
import chromecast.player.ChromecastController;
import chromecast.player.OnDemandListener;
import cast.PostErrorTask;
import app.streaming.StreamingUrlFetcher;
import notification.NotificationController;
import notification.PlayerNotification.NotificationBuilder;
import castconfig.CastConfiguration;
import castconsumer.BaseCastConsumer;
import castconsumer.VideoCastConsumer;
import com.google.android.gms.cast.CastMediaControlIntent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.PlayerCallback;
import com.renvolia.framework.player.StreamingApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so screens can watch connection changes; each notifyObservers call here is
 * preceded by a setChanged call, because Observable ignores notifyObservers while its changed flag
 * is clear.
 */
public class AimChromecast
extends Observable
implements ChromecastController, AimChromecastService.ChromecastControls, UrlDecorationListener
{
	/**
	 * Shared controller created lazily by getInstance(); once set it is reused, so later changes
	 * to castVersion have no effect.
	 */
	public static ChromecastController instance = null;

	public enum CastVersionType { V2, V3 };

	/**
	 * Selects which implementation getInstance() builds, so it must be set before the first
	 * getInstance() call.
	 */
	public static CastVersionType castVersion = CastVersionType.V2;

	/**
	 * On first use, builds either a ChromecastPlayer (V3) or an AimChromecast (V2) and gives it a
	 * random UUID session guid, which cast() later writes into custom data; later calls return the
	 * same object.
	 */
	public static ChromecastController getInstance()
	{
		if (instance == null)
		{
			if (castVersion == CastVersionType.V3)
			{
				instance = new ChromecastPlayer();
			}
			else
			{
				instance = new AimChromecast();
			}

			instance.setSessionGuid(UUID.randomUUID().toString());
			instance.getSessionGuid();
		}

		return instance;
	}

	/**
	 * KEY_SESSION_GUID is the custom-data key compared by hasForeignSession(); KEY_MEDIA_ID is the
	 * metadata key that ProgressTask uses to store on-demand progress.
	 */
	public static final String
	TAG = AimChromecast.class.getSimpleName(),
	KEY_SESSION_GUID = "session_guid",
	KEY_MEDIA_ID = "media_id";
	
	public Context 
	context;

	public StreamingApplication.PlayerState
	playerState;

	public PlayerCallback
	host;

	public OnDemandListener
	progressListener;

	public VideoCastManager 
	castManager;

	public CastConsumer 
	castConsumer;

	public CancellableTask
	castTask;

	public MediaRouter
	mediaRouter;

	public RouteInfo
	selectedRoute;

	public String 
	selectedRouteName,
	namespace;

	/**
	 * serviceBound is true only between onServiceConnected and unbind or disconnect, and it guards
	 * every call into chromecastService. stopping blocks repeated stop() calls until finishStop or
	 * an idle status clears it. castLoading spans a loadMedia request until the receiver reports
	 * buffering, paused or playing. hijackPending lets this sender's own cast replace foreign
	 * media without being reported as a hijack.
	 */
	public boolean
	serviceBound,
	stopping,
	castLoading,
	hijackPending;

	/**
	 * Runs ProgressTask once a second while on-demand or pre-roll media plays; it is cancelled on
	 * pause, on idle and by finishStop.
	 */
	public Timer
	progressTimer;

	public MediaInfo
	mediaInfo;

	/**
	 * Custom data of the last live cast, reused by play() when it recasts the live stream.
	 */
	public JSONObject
	lastCustomData;

	public OnDemandInfoDatabase
	infoManager;

	public AimChromecastService
	chromecastService;

	public ArrayList<OnDemandItem>
	onDemandItems = null;

	public MediaButtonConfig
	mediaButtonConfig,
	mediaButtonOnDemandConfig;
	
	public NotificationBuilder
	notificationBuilder;

	/**
	 * Index into onDemandItems of the current item; castOnDemand resets it to 0 when it is past
	 * the end.
	 */
	public int
	playlistIdx = 0;

	public boolean
	initialised = false,
	loopEnabled = false,
	ignorePlayed = false;

	/**
	 * With ignorePlayed on, an item whose stored position is at least 90 percent of its duration
	 * is skipped by next/previous. The seek steps are 300000 ms (5 minutes) forward and 15000 ms
	 * back.
	 */
	public int 
	ignorePlayedPercent = 90,
	forwardSeekMs = 300000,
	rewindSeekMs = 15000;

	/**
	 * True after cast() and false after castOnDemand(); isLive() also returns true while a
	 * pre-roll plays.
	 */
	public boolean
	liveFlag = true;

	public String
	sessionGuid = null;
	
	/**
	 * When false, updateAndPostState drops every state except CHROMECAST_HIJACK while the receiver
	 * shows another session's media.
	 */
	public boolean
	postMulticastStates = false;

	/**
	 * Static, so the duplicate-state filter in MessageHandler.dispatchEvent is shared by every
	 * handler and instance and persists across calls.
	 */
	public static StreamingApplication.PlayerState
	lastEventState;

	/**
	 * Chromecast service connection
	 */
	public ServiceConnection serviceConnection = new ServiceConnection()
	{				
		// Runs once binding succeeds; only from here on do the notification methods reach the
		// service, and the builder chosen before binding is handed over now.
		@Override
		public void onServiceConnected( ComponentName name, IBinder service)
		{
			// The cast to LocalBinder works only because the bound service is local to this
			// process.
			AimChromecastService.LocalBinder binder = ( AimChromecastService.LocalBinder ) service;
			
			chromecastService = binder.getService();
			chromecastService.setNotificationBuilder( notificationBuilder );
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected( ComponentName name )
		{
			// chromecastService stays assigned, but clearing serviceBound makes every notification
			// method skip it.
			serviceBound = false;
		}
	};

	public UrlDecorator
	urlDecorationListener = null;

	@Override
	public void setUrlDecorationListener( UrlDecorator urlDecorator )
	{
		urlDecorationListener = urlDecorator;
	}

	@Override
	public void onLiveUrlDecorated( String url )
	{
	}

	@Override
	public void onOnDemandUrlDecorated( String url )
	{
	}
	
	@Override
	public NotificationBuilder getNotificationBuilder()
	{		
		return notificationBuilder;
	}
	
	/**
	 * Stores the builder and passes it straight on when the service is already bound; otherwise
	 * onServiceConnected passes it on later.
	 */
	@Override
	public void setNotificationBuilder( NotificationBuilder notificationBuilder )
	{
		this.notificationBuilder = notificationBuilder;
		
		if ( chromecastService != null )
		{
			chromecastService.setNotificationBuilder( notificationBuilder );
		}
	}

	/**
	 * Has effect only when called before initialise(), which reads namespace while building the
	 * cast configuration.
	 */
	@Override
	public void setNamespace( String namespace )
	{
		this.namespace = namespace;
	}

	@Override
	public AimChromecastService getChromecastService()
	{		
		return chromecastService;
	}
	
	@Override
	public boolean isInitialised()
	{		
		return initialised;
	}
	
	/**
	 * Sets up context, the progress database, the cast manager with its consumer, and media route
	 * discovery, then starts the service. The same fixed default receiver id is used for both the
	 * configuration and the route selector when appId is null, so the two always agree.
	 */
	@Override
	public void initialise( PlayerCallback host, String appId, Class notificationService )
	{	
		// init the on demand database
		infoManager = OnDemandInfoDatabase.getInstance( context = host.getContext() );
		infoManager.openDb();
		
		// create the default notification builder
		notificationBuilder = new NotificationBuilder();
		
		// build the configuration
		CastConfiguration.Builder builder = new CastConfiguration.Builder( appId != null ? appId : "CC1AD845" );

		// Turns on the companion library's debug output and its own notification support.
		builder.enableDebug();
		builder.enableNotification();
		if( namespace != null )
		{
			builder.addNamespace( namespace );
		}

		CastConfiguration configuration = builder.build();
	
		// Every castManager guard elsewhere in this class depends on this assignment.
		castManager = VideoCastManager.initialize( context, configuration );

		// consumers
		castConsumer = new CastConsumer();
		castManager.addVideoCastConsumer( castConsumer );
		this.host = host;
		
		mediaRouter = MediaRouter.getInstance( context );

		MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
		.addControlCategory( CastMediaControlIntent.categoryForCast( appId != null ? appId : "CC1AD845" ) )
		.build(); 

		// The active-scan flag makes the router look for devices actively; routeCallback then
		// reselects the last used device through onRouteDetected.
		mediaRouter.addCallback( mediaRouteSelector, routeCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN );

		// The first state is IDLE, before any device status arrives.
		playerState = StreamingApplication.PlayerState.IDLE;

		// start service and bind 
		Intent serviceIntent;

		// A caller-supplied service class replaces AimChromecastService; it still has to return a
		// LocalBinder for onServiceConnected to work.
		if ( notificationService == null )
		{
			serviceIntent = new Intent( context, AimChromecastService.class );
		}
		else
		{		
			serviceIntent = new Intent( context, notificationService );
		}

		// The service is started before it is bound, so it keeps running after unbind. An
		// IllegalStateException from a refused start is only printed, and the method continues.
		try
		{		
			context.startService( serviceIntent );		
			context.bindService( serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE );
		}
		catch (IllegalStateException e )
		{
			e.printStackTrace();
		}

		// Set even when the service could not be started, so isInitialised() reports setup only,
		// not service availability.
		initialised = true;
	}
	
	// true when the media on the device was cast by another session
	public final boolean hasForeignSession()
	{
		// Returns true only when the current mediaInfo has custom data holding a session guid that
		// differs from ours. No media, no custom data, no guid key or a JSON error all give false,
		// so untagged media never counts as foreign.
		boolean foreignSession = false;

		try
		{
			if( mediaInfo != null )
			{
				JSONObject customData = mediaInfo.getCustomData();

				if( customData != null )
				{
					if( customData.has( KEY_SESSION_GUID ) )
					{
						if( !customData.getString( KEY_SESSION_GUID ).equals( sessionGuid ) )
						{
							foreignSession = true;
						}
					}
				}
			}
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		return foreignSession;
	}

	/**
	 * Both helpers do nothing before initialise() has created castManager.
	 */
	public void addBaseConsumer( BaseCastConsumer baseCastConsumer )
	{
		if ( castManager == null ) return;

		castManager.addBaseCastConsumer( baseCastConsumer );
	}

	public void removeBaseConsumer( BaseCastConsumer baseCastConsumer )
	{
		if ( castManager == null ) return;

		castManager.removeBaseCastConsumer( baseCastConsumer );
	}

	/**
	 * Tears down in order: stops the pending cast task, hides the notification and unbinds,
	 * detaches the consumer, stops progress updates, and closes the database. Any exception aborts
	 * the remaining steps.
	 */
	@Override
	public void cleanUp()
	{
		try
		{
			if ( castTask != null )
			{
				castTask.kill();
			}

			// serviceBound implies chromecastService was set, so the cancel call cannot hit a
			// missing service.
			if ( serviceBound )
			{
				chromecastService.cancelNotification();
				context.unbindService( serviceConnection );
				serviceBound = false;
			}

			if ( castManager != null )
			{
				castManager.removeVideoCastConsumer( castConsumer );
			}

			cancelProgressTimer();

			if ( infoManager != null )
			{
				infoManager.closeDb();
				infoManager = null;

			}
		}
		catch ( Exception e )
		{
			Log.getStackTraceString( e );
		}
	}
	
	@Override
	public void disconnect()
	{
		if (castManager == null)return;
					
		castManager.disconnect();
	}
	
	@Override
	public boolean isConnected()
	{		
		if ( castManager == null ) return false;
				
		return castManager.isConnected();
	}

	@Override
	public boolean isRouteAvailable()
	{		
		if( castManager == null )return false;
				
		return castManager.isAnyRouteAvailable();
	}

	@Override
	public void startCastDiscovery()
	{		
		if( castManager == null )return;
				
		castManager.startCastDiscovery();
	}

	@Override
	public void addMediaRouterButton( final MediaRouteButton button )
	{		
		if ( castManager == null || button == null ) return;
		
		castManager.addMediaRouterButton( button );	
	}

	@Override
	public void addMediaRouterButton( Menu menu, int menuResourceId )
	{		
		if ( castManager == null || menu == null ) return;
		
		castManager.addMediaRouterButton( menu, menuResourceId );	
	}

	@Override
	public void cast( final MediaInfo media, final boolean live, final int initialPlayPosition, JSONObject customData )
	{
		// Returns without casting when there is no cast manager, no connection or null customData;
		// callers must pass at least an empty JSONObject.
		if ( castManager == null || !isConnected() || customData == null ) return;
		
		try
		{		
			// Tagging the custom data with our guid is what lets hasForeignSession tell this
			// sender's media from another sender's.
			customData.put( KEY_SESSION_GUID, sessionGuid );
		}
		catch ( JSONException e )
		{			
			e.printStackTrace();
		}
		
		// With a pre-roll armed, the requested media is parked in the pending fields and a
		// one-item playlist holding the pre-roll is cast instead; handlePlaybackStatus casts the
		// parked media when the pre-roll goes idle.
		if ( preRollUrl != null )
		{
			// The caller's playlist and index are restored in the finally block, so the temporary
			// pre-roll list never outlives this call.
			ArrayList<OnDemandItem> savedItems = onDemandItems;
			int savedIdx = playlistIdx;

			try
			{
				onDemandItems = new ArrayList<OnDemandItem>();

				OnDemandItem preRollItem = new OnDemandItem();

				onDemandItems.add( preRollItem );

				preRollItem.id = preRollUrl;

				MediaMetadata metadata = media.getMetadata();

				if ( metadata != null )
				{
					preRollItem.title = metadata.getString( MediaMetadata.KEY_TITLE );
					preRollItem.description = metadata.getString( MediaMetadata.KEY_SUBTITLE );

					List<WebImage> images = metadata.getImages();

					if ( images != null && images.size() > 0 )
					{
						preRollItem.imageUrl = media.getMetadata().getImages().get( 0 ).getUrl().toString();
					}
				}

				preRollItem.lqUrl = preRollUrl;
				preRollItem.hqUrl = preRollUrl;
				// The pre-roll item always gets this fixed audio type whatever its URL holds, and
				// it copies title, subtitle and first image from the main media's metadata.
				preRollItem.mimeType = "audio/mp3";

				// Clearing preRollUrl before the nested cast makes the inner cast() take the
				// normal branch instead of recursing into the pre-roll branch.
				preRollUrl = null;

				// play the pre-roll first and keep the requested media for afterwards
				preRollPlaying = true;
				pendingPreRoll = media;
				pendingCustomData = customData;
				preRollLive = live;
				pendingPreRollIndex = initialPlayPosition;
				// castOnDemand passes its autoplay argument to cast() as the live flag, so true
				// here loads the pre-roll through the live path. castOnDemand then sets liveFlag
				// to false, and the outer cast sets it back to true at the end.
				castOnDemand( true, initialPlayPosition, customData );
			}
			catch ( Exception e )
			{
				e.getMessage();
				e.printStackTrace();
			}
			finally
			{
				onDemandItems = savedItems;
				playlistIdx = savedIdx;
			}
		}
		else
		{
			// The requested media becomes current before stop() and the background task run, so
			// hasForeignSession below checks this media.
			lastCustomData = customData;
			mediaInfo = media;

			// Only one cast task is active: the previous one is flagged dead so its idle-wait loop
			// and load step are skipped.
			if ( castTask != null )
			{
				castTask.kill();
			}
			
			// When this media is not foreign, the next metadata update, which may still show the
			// old foreign media, is not treated as a hijack.
			if( !hasForeignSession() )
			{
				hijackPending = true;
			}

			// Stopping current playback lets the receiver reach idle, which the live branch below
			// waits for before loading.
			stop();

			// Runs on its own thread because it may fetch playlist URLs, open connections and
			// sleep while polling the receiver.
			castTask = new CancellableTask()
			{		
				@Override
				public void run()
				{
					try
					{
						// live is true for live casts and for castOnDemand with autoplay; with
						// false the task only reports the receiver's current state.
						if ( live )
						{
							updateAndPostState( StreamingApplication.PlayerState.BUFFERING, "" );

							// playlist urls are resolved to the first stream they contain
							if ( media.getContentType().equals("audio/x-scpls") || media.getContentId().endsWith(".m3u") || media.getContentId().endsWith(".pls") )
							{
								String location;

								// Only the first URL the fetcher returns is used; the loop breaks
								// after one pass. An empty result leaves mediaInfo as the original
								// playlist media.
								for( String url : new StreamingUrlFetcher( ( ( Context ) host ).getApplicationContext() ).getStreamingUrl( media.getContentId() ) )
								{
									location = url;

									String contentType = null;

									try
									{
										final URL urlConn = new URL( location );
										// Opens a connection only to read the stream's
										// Content-Type; on an IOException the type stays null and
										// the stream is still built.
										contentType = urlConn.openConnection().getContentType();
									} 
									catch ( IOException e )
									{
										e.printStackTrace();
									}

									MediaInfo retrievedStream = new MediaInfo.Builder( location )
									.setContentType( contentType )
									.setStreamType( media.getStreamType() )
									.setMetadata( media.getMetadata() )
									.setCustomData( media.getCustomData())
									.build();

									// The resolved stream replaces mediaInfo, and loadMedia below
									// sends it instead of the playlist URL.
									mediaInfo = retrievedStream;

									break;
								}
							}

							// wait for the device to become idle before loading
							while ( castManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_IDLE && isAlive() )
							{
								// Polls every 250 ms; the loop also ends as soon as this task is
								// killed by a newer cast or by cleanUp.
								Thread.sleep( 250 );
							}

							if ( isAlive() )
							{
								// Set just before loading so an idle status reported before
								// playback begins is not taken as the end of the media.
								castLoading = true;
								castManager.loadMedia( mediaInfo,  true, initialPlayPosition, customData );
							}
						}
						else 
						{
							// Without autoplay nothing is loaded: PLAYING is posted if the
							// receiver is already playing, otherwise the stopped path runs.
							if( castManager.isRemoteMediaPlaying() )
							{
								updateAndPostState( StreamingApplication.PlayerState.PLAYING, "" );
							}
							else
							{
								finishStop( AimChromecast.this );
							}
						}
					}
					catch ( NoConnectionException e )
					{
						// connectedFlag is set in onConnected and cleared once the application
						// connects, so during that window the failure is shown as a getting-ready
						// message instead of a no-connection error.
						e.printStackTrace();

						if( connectedFlag )
						{
							// A negative resource id means there is no getting-ready message to
							// show; posting goes through the main looper because this runs on the
							// task thread.
							if( StringResources.chromecast_getting_ready >= 0 )
							{
							    Handler handler = new Handler( Looper.getMainLooper() );
								PostErrorTask task = new PostErrorTask( AimChromecast.this, StringResources.chromecast_getting_ready );
								handler.post( task );
							}
						}
						else
						{						
							postErrorResource( AimChromecast.this, StringResources.chromecast_no_connection );
						}

						finishStop( AimChromecast.this );
					}
					catch( Exception e )
					{
						e.printStackTrace();
						postErrorResource( AimChromecast.this, StringResources.chromecast_unknown_exception );
						finishStop( AimChromecast.this );
					}
				}
			};
	
			// The task is started after liveFlag is set below returns; state posted from the task
			// reads whatever liveFlag holds when it runs.
			new Thread( castTask ).start();
		}
		
		// Applies to both branches, including the pre-roll one, where castOnDemand has just set
		// the flag to false.
		liveFlag = true;
	}
	
	@Override
	public void castOnDemand( final boolean autoplay, final int initialPlayPosition, JSONObject customData )
	{			
		// Builds a MediaInfo from the current playlist item and casts it; it does nothing when
		// disconnected, and any failure, including a null playlist, is only printed.
		if ( !isConnected() ) return;

		// An index past the end wraps to the first item, e.g. index 3 in a three-item list plays
		// item 0.
		if ( playlistIdx >= onDemandItems.size() )
		{
			playlistIdx = 0;
		}

		OnDemandItem selectedStream = null;

		try
		{
			selectedStream = onDemandItems.get( playlistIdx );

			String url = selectedStream.remoteUrlForChromecast;
    
			MediaMetadata mediaMetadata = new MediaMetadata( MediaMetadata.MEDIA_TYPE_GENERIC );
	
			mediaMetadata.putString( KEY_MEDIA_ID, selectedStream.id );
			mediaMetadata.putString( MediaMetadata.KEY_TITLE, selectedStream.title );
			mediaMetadata.putString( MediaMetadata.KEY_SUBTITLE, selectedStream.description );
					
			// An item's own custom data replaces the caller's argument; cast() still adds the
			// session guid to it.
			if( selectedStream.chromecastCustomData != null )
			{
				customData = selectedStream.chromecastCustomData;
			}

			// Each custom metadata entry is removed from the item's map once copied, so casting
			// the same item again does not reapply those entries.
			if( selectedStream.chromecastCustomMetadata != null )
			{
		  		Iterator<Map.Entry<String, String>> iterator = selectedStream.chromecastCustomMetadata.entrySet().iterator();
				
		  		while( iterator.hasNext() )
				{  
		        	Map.Entry<String, String> mapElement = iterator.next();        	
		        	String value = mapElement.getValue();  
		  
		        	mediaMetadata.putString( ( String ) mapElement.getKey(), value );
					iterator.remove();
				}
			}

			if( selectedStream.imageUrl != null )
			{
				mediaMetadata.addImage( new WebImage( Uri.parse( selectedStream.imageUrl ) ) );
			}
    
			String mimeType = "";
			// The cast-specific URL wins; otherwise hqUrl is used, which is why the
			// setSelectedStream variants copy lqUrl into hqUrl.
			url = selectedStream.remoteUrlForChromecast != null ? selectedStream.remoteUrlForChromecast : selectedStream.hqUrl;

			// A null type becomes an empty string, and any type containing x-mpegurl, in any case,
			// becomes the standard lower-case HLS type.
			if ( selectedStream.mimeType == null )
			{
				mimeType = "";
			}
			else if( selectedStream.mimeType.toLowerCase().contains( "x-mpegurl" ) )
			{
				mimeType = "application/x-mpegurl";
			}
			else
			{
				mimeType = selectedStream.mimeType;
			}
		
			// On-demand items are always sent as buffered streams, which lets seeking and position
			// tracking work.
			MediaInfo retrievedStream = new MediaInfo.Builder( url )
			.setContentType( mimeType )
			.setStreamType( MediaInfo.STREAM_TYPE_BUFFERED )
			.setMetadata( mediaMetadata )
			.setCustomData( customData )
			.build();
	
			// autoplay is passed as cast()'s live parameter, choosing whether the background task
			// loads the media or only reports state.
			cast( retrievedStream, autoplay, initialPlayPosition, customData );
			
			// Set after cast(), which sets liveFlag to true, so the on-demand position, duration
			// and seek methods are enabled.
			liveFlag = false;
		}
		catch ( Exception e )
		{	
			e.printStackTrace();
		}
	}

	/**
	 * Pre-roll bookkeeping: preRollPlaying makes isLive() true and drives quartile events;
	 * pendingPreRoll, pendingCustomData and preRollLive hold the media cast once the pre-roll
	 * ends.
	 */
	public boolean preRollPlaying = false;
	public StreamingApplication.PlayerState preRollState = StreamingApplication.PlayerState.IDLE;
	public boolean preRollLive;
	public MediaInfo pendingPreRoll = null;
	public JSONObject pendingCustomData = null;
	
	/**
	 * Values passed to Observable observers: DETECTED from route discovery and the rest from
	 * CastConsumer callbacks.
	 */
	public enum ConnectionState
    {
    	DETECTED, CONNECTED, CAST_DEVICES_PRESENT, NO_CAST_DEVICES_PRESENT, DISCONNECTED
    }

	/**
	 * Receives the cast manager's callbacks and turns them into player states, stored connection
	 * flags, media session routing and observer notifications.
	 */
	public class CastConsumer extends VideoCastConsumer
	{			
		@Override
		public void onDisconnectionReason( int reason )
		{			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );

			// Reason 1 keeps the stored connected flag true, so onRouteDetected may later reselect
			// the device; any other reason clears it.
			if( reason == 1 )
			{
				sharedPrefs.edit().putBoolean( "connected", true ).apply();
			}
			else
			{
				sharedPrefs.edit().putBoolean( "connected", false ).apply();
			}

			// finishStop runs first, while still connected, so STOPPED can still be posted;
			// observers then get DISCONNECTED and the notification is hidden.
			finishStop( AimChromecast.this );
			connectionState = ConnectionState.DISCONNECTED;
			notifyDisconnectionChanged( AimChromecast.this );
			notifyObservers( connectionState );
			hideNotificationOnMainThread();
			connectedFlag = false;
			castLoading = false;
		}
		
		@Override
		public void onDisconnected()
		{			
			// Returns media session control and volume handling to the local device.
			MediaSessionController controller = MediaSessionController.getInstance( MainApplication.getInstance() );
			controller.setPlaybackToLocal();
		}
		
		@Override
		public void onConnectionSuspended( int cause )
		{
			finishStop( AimChromecast.this );
		}

		@Override
		public void onConnectivityRecovered()
		{
			hideNotificationOnMainThread();
			notifyRecoveredChanged( AimChromecast.this );
			notifyObservers( ConnectionState.CONNECTED );
		}

		@Override
		public void onApplicationDisconnected( int errorCode )
		{
			// The error text needs context; without one an empty message is posted.
			updateAndPostState( StreamingApplication.PlayerState.ERROR, context == null ? 
					"" : context.getString( StringResources.unexpected_chromecast_disconnect ) );
			
			finishStop( AimChromecast.this );
			connectedFlag = false;
			castLoading = false;
		}

        @Override
        public void onApplicationConnected( ApplicationMetadata applicationMetadata,
                String applicationStatus, boolean wasLaunched )
        {
        	// Storing connected=true here is what lets onRouteDetected reselect this device when
        	// it is seen again.
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
        	sharedPrefs.edit().putBoolean( "connected", true ).apply();
        	
        	connectionState = ConnectionState.CONNECTED;
        	hideNotificationOnMainThread();

        	RouteInfo route = null;

        	// The route picked in onRouteSelected is preferred; otherwise the cast manager's
        	// current route is used, and with neither the media session stays as it was.
        	if( selectedRoute != null )
        	{
        		route = selectedRoute;
        	}
        	else
        	{
	        	if( castManager != null )
	        	{
	        		route = castManager.getRouteInfo();
	        	}
	        }

        	if( route != null )
        	{
	        	MediaSessionController mediaSessionController = MediaSessionController.getInstance( MainApplication.getInstance() );
	            // Volume keys now control the Cast device's volume.
	            mediaSessionController.setPlaybackToRemote( new RouteVolumeController( route ) );
	        }

        	notifyConnectionChanged( AimChromecast.this );
        	notifyObservers( connectionState );
        	connectedFlag = false;
        }
        
        @Override
		public void onFailed( int resourceId, int statusCode )
		{
        	postErrorResource( AimChromecast.this, resourceId );
		}

		@Override
		public void onConnected()
		{			
			// Both flags are raised on connection: connectedFlag changes the no-connection message
			// in cast(), and hijackPending tolerates the receiver's current media on the first
			// metadata update.
			connectedFlag = true;
			hijackPending = true;
		}
		
		@Override
		public void onCastAvailabilityChanged( boolean castPresent )
		{			
			// Sets the changed flag so the following notifyObservers call reaches observers.
			notifyAvailabilityChanged( AimChromecast.this );

			if ( castPresent )
				notifyObservers( ConnectionState.CAST_DEVICES_PRESENT );
			else
				notifyObservers( ConnectionState.NO_CAST_DEVICES_PRESENT );
		}

		@Override
		public void onDataMessageReceived( String message )
		{
			// Receiver messages on the namespace are passed on as a METADATA state, with the raw
			// text in the bundle under metadata_chromecast.
			Bundle bundle = IndexedHelpers.bundleOf( "metadata_chromecast", message );		
			updateAndPostState( StreamingApplication.PlayerState.METADATA, "", bundle );
		}

		@Override
		public void onRemoteMediaPlayerMetadataUpdated()
		{			
			try
			{				
				// Refreshes mediaInfo from the receiver. Foreign media with no pending cast of
				// ours means another sender took over: CHROMECAST_HIJACK is posted and this sender
				// disconnects. With a cast pending, hijackPending stays true until our own or
				// untagged media is reported.
				mediaInfo = castManager.getRemoteMediaInformation();
				
				if ( hasForeignSession() && !hijackPending )
				{
					updateAndPostState( StreamingApplication.PlayerState.CHROMECAST_HIJACK, "" );
					disconnect();
					return;
				}
				else if ( hijackPending )
				{
					hijackPending = hasForeignSession();
				}
			}
			catch ( TransientNetworkDisconnectionException e )
			{				
				e.printStackTrace();
			}
			catch ( NoConnectionException e )
			{				
				e.printStackTrace();
			}
		}
				
		@Override
		public void onRemoteMediaPlayerStatusUpdated()
		{
			// Every receiver status change re-reads the playback status and runs the state machine
			// in handlePlaybackStatus.
			refreshPlaybackState();
		}

		@Override
		public void onMediaQueueOperationResult( int operationType, int status )
		{
		}

		@Override
		public void onMediaLoadResult( int statusCode )
		{
			// Any non-zero status posts the unsupported-format error, and postErrorResource then
			// stops playback.
			if( statusCode != 0 )
			{
				postErrorResource( AimChromecast.this, StringResources.chromecast_unsupported_format );
			}
		}
	}

	/**
	 * Runs on the Timer thread once a second. It posts PROGRESS, feeds the on-demand and pre-roll
	 * listeners, moves pre-roll quartile events forward, and stores the position for the progress
	 * database.
	 */
	public class ProgressTask extends TimerTask
	{
		@Override
		public void run()
		{						
			// No progress is reported while buffering, since the position may not be moving.
			if( playerState == StreamingApplication.PlayerState.BUFFERING ) return;		
			if( !isConnected() ) return;
						
			// Live media yields Integer.MAX_VALUE and connection errors yield -1; only the -1 case
			// is filtered by the check below.
			int duration = getOnDemandDuration();
												
			if ( duration > 0 )
			{			
				try
				{
					float progress = 0;
					long position = getOnDemandPosition();
					// E.g. position 30000 ms of 120000 ms gives 25.0, so progressPercent 25.
					progress = ( position / ( float ) duration ) * 100.0f;
					int progressInt = ( int ) progress;

					Bundle bundle = new Bundle();

					bundle.putInt( "bufferedPercent", 0 );
					bundle.putInt( "progressPercent", progressInt );
					bundle.putInt( "progressMs", ( int )position );
					bundle.putInt( "durationMs", ( int )duration );

					updateAndPostState( StreamingApplication.PlayerState.PROGRESS, "", bundle );					

					if ( progressListener != null )
					{						
						progressListener.setProgressPercent( progressInt );
					}


					// Quartile events advance one step per tick in strict order and need strictly
					// more than 25, 50 and 75 percent, so 25 exactly does not trigger the first
					// quartile.
					if ( preRollPlaying )
					{
						if ( preRollListener != null )
						{
							preRollListener.setProgressPercent( progressInt );
						}

						if ( preRollState == StreamingApplication.PlayerState.PRE_ROLL_STARTED && progressInt > 25 )
						{
							preRollState = StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE;
							updateAndPostState( preRollState, "" );
						}
						else if ( preRollState == StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE && progressInt > 50 )
						{
							preRollState = StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT;
							updateAndPostState( preRollState, "" );
						}
						else if ( preRollState == StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT && progressInt > 75 )
						{
							preRollState = StreamingApplication.PlayerState.PRE_ROLL_3RD_QUARTILE;
							updateAndPostState( preRollState, "" );
						}
					}
					
					// The database key is the metadata media id that castOnDemand writes, falling
					// back to the content URL; any exception in this block is swallowed.
					if ( infoManager != null && isPlaying() )
					{	
						String id = mediaInfo.getMetadata().getString( KEY_MEDIA_ID );
						
						if( id == null )
						{
							id = mediaInfo.getContentId();
						}
						
						infoManager.updateOnDemandInfo( id, ( int ) position, duration );
					}
				}
				catch( Exception e )
				{ }
			}

		}
	}

	
	/**
	 * Set in onConnected and cleared once the application connects or disconnects.
	 */
	public boolean connectedFlag = false;
	
	/**
	 * Live media, or an active pre-roll, is re-cast from position 0 with the last custom data;
	 * paused on-demand media resumes instead.
	 */
	@Override
	public void play()
	{				
		if ( !isConnected() ) return;
		
		if ( isLive() )
		{						
			if ( mediaInfo != null )
			{								
				cast( mediaInfo, true, 0, lastCustomData);
			}
		}
		else if ( isPaused() )
		{	
			try
			{
				castManager.play();
			}
			catch ( TransientNetworkDisconnectionException e )
			{				
				e.printStackTrace();
			}
			catch ( NoConnectionException e )
			{				
				e.printStackTrace();
			}
			catch ( CastException e )
			{				
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches to another playlist item and casts it at once. It returns when there is no
	 * playlist, the index is unchanged, or the current index is already out of range; the new
	 * index itself is wrapped to 0 by castOnDemand when past the end.
	 */
	@Override
	public void setOnDemandPlaylistIdx( int playlistIdx )
	{		
		if ( onDemandItems == null  || this.playlistIdx == playlistIdx ||
				this.playlistIdx >= onDemandItems.size() )
			return;
		
		this.playlistIdx = playlistIdx;

    	// STOPPED is posted before the new cast so listeners see the old item end.
    	if ( isPlaying() )
    	{
    		updateAndPostState( StreamingApplication.PlayerState.STOPPED, "" );
    	}

    	castOnDemand( true, 0, new JSONObject() );
	}

	/**
	 * Same guard as setOnDemandPlaylistIdx but only records the index; nothing is cast.
	 */
	@Override
	public void updateOnDemandPlaylistIdx( int playlistIdx )
	{
		if ( onDemandItems == null  || this.playlistIdx == playlistIdx ||
				this.playlistIdx >= onDemandItems.size() )
			return;

		this.playlistIdx = playlistIdx;
	}

	/**
	 * Toggles between pause and play for loaded on-demand media; live media and pre-roll are left
	 * alone.
	 */
	@Override
	public void pauseResumeOnDemand()
	{		
		if ( !isMediaLoaded() || isLive() ) return;
		
		try
		{
			if ( isPlaying() )
			{
				castManager.pause();
			}
			else
			{
				castManager.play();
			}
		}
		catch ( TransientNetworkDisconnectionException e )
		{			
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
		catch ( CastException e )
		{			
			e.printStackTrace();
		}
	}

	/**
	 * Each updateNotification overload forwards to the bound service and does nothing until
	 * onServiceConnected has run.
	 */
	@Override
	public void updateNotification( String status )
	{		
		if ( serviceBound )
		{			
			chromecastService.updateNotification( status );
		}
	}
	
	@Override
	public void updateNotification( int resourceId, String status )
	{		
		if ( serviceBound )
		{			
			chromecastService.updateNotification( resourceId, status );
		}
	}
	
	@Override
	public void updateNotification( int resourceId, Bitmap bitmap )
	{		
		if ( serviceBound )
		{		
			chromecastService.updateNotification( resourceId, bitmap );
		}
	}
		
	@Override
	public void updateNotification( int resourceId, String title, String album, String description )
	{		
		if ( serviceBound )
		{			
			chromecastService.updateNotification( resourceId, title, album, description );
		}
	}

	@Override
	public void updateNotification( int resourceId, Bitmap bitmap, String title, String description )
	{		
		if ( serviceBound )
		{			
			chromecastService.updateNotification( resourceId, bitmap, title, description );
		}
	}
	
	@Override
	public void updateNotification( int resourceId, Bitmap bitmap, String title, String album, String description )
	{		
		if (serviceBound)
		{			
			chromecastService.updateNotification( resourceId, bitmap, title, album, description );
		}
	}
	
	@Override
	public void updateNotification()
	{		
		if ( serviceBound )
		{
			chromecastService.updateNotification();
		}
	}

    /**
     * A notification is shown only while media is playing; otherwise any visible one is removed.
     */
    @Override
    public void showNotification(String status )
    {
        if( !serviceBound )return;
        
        if( isPlaying() )
	    {
        	chromecastService.showNotification( status );
	    }
	    else
	    {
	    	hideNotificationOnMainThread();
	    }
    }
    
    /**
     * Posts to the main looper so callers on cast or timer threads can hide the notification;
     * serviceBound is checked when the post runs, not when it is queued.
     */
    public final void hideNotificationOnMainThread()
    {  	
	    Handler handler = new Handler( Looper.getMainLooper() );
		
		handler.post( new Runnable()
		{				
			@Override
			public void run()
			{			
				if ( serviceBound )
					chromecastService.cancelNotification();
			}
		} );
    }
	
	@Override
	public void hideNotification()
	{				
		hideNotificationOnMainThread();
	}
	
	/**
	 * The initNotification variants load the live media button config into the service before
	 * building the notification; the on-demand variants below use mediaButtonOnDemandConfig.
	 */
	public void initNotification( Class notificationService, String status, Object resumeActivity, boolean ongoing )
	{
		if ( serviceBound )
		{
			chromecastService.addMediaButtons( mediaButtonConfig );
			chromecastService.initNotification( notificationService, status, resumeActivity, ongoing );
		}
	}

	public void initNotification( Class notificationService, String status, Object resumeActivity )
	{
		if ( serviceBound )
		{
			chromecastService.addMediaButtons( mediaButtonConfig );
			chromecastService.initNotification( notificationService, status, resumeActivity );
		}
	}

	@Override
	public void initNotification( Class notificationService, String status, Object resumeActivity, boolean ongoing, boolean primary )
	{
		if ( serviceBound )
		{
			chromecastService.addMediaButtons( mediaButtonConfig );
			chromecastService.initNotification( notificationService, status, resumeActivity, ongoing, primary );
		}
	}
	
	public void initNotificationOnDemand( Class notificationService, String status, Object resumeActivity, boolean ongoing )
	{
		if ( serviceBound )
		{
			chromecastService.addOnDemandMediaButtons( mediaButtonOnDemandConfig );
			chromecastService.initNotificationOnDemand( notificationService, status, resumeActivity, ongoing );
		}
	}

	@Override
	public void initNotificationOnDemand( Class notificationService, String status, Object resumeActivity )
	{
		if ( serviceBound )
		{
			chromecastService.addOnDemandMediaButtons( mediaButtonOnDemandConfig );
			chromecastService.initNotificationOnDemand( notificationService, status, resumeActivity );
		}
	}

	@Override
	public void initNotificationOnDemand( Class notificationService, String status, Object resumeActivity, boolean ongoing, boolean primary )
	{
		if ( serviceBound )
		{
			chromecastService.addOnDemandMediaButtons( mediaButtonOnDemandConfig );
			chromecastService.initNotificationOnDemand( notificationService, status, resumeActivity, ongoing, primary );
		}
	}

	/**
	 * Sends one stop to the receiver. stopping stays true until finishStop or an idle status
	 * clears it, so a second call in between does nothing.
	 */
	@Override
	public void stop()
	{		
		if( !isMediaLoaded() || stopping )return;
		
		try
		{
			stopping = true;		
			castManager.stop();
		}
		catch ( CastException e )
		{
			e.printStackTrace();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void close()
	{		
		updateAndPostState( StreamingApplication.PlayerState.CLOSE, "" );
	}
	
	@Override
	public void setMediaButtonConfig( MediaButtonConfig mediaButtonConfig )
	{		
		this.mediaButtonConfig = mediaButtonConfig;
	}

	@Override
	public void setMediaButtonOnDemandConfig( MediaButtonConfig mediaButtonOnDemandConfig )
	{		
		this.mediaButtonOnDemandConfig = mediaButtonOnDemandConfig;
	}
		
	/**
	 * A playing pre-roll counts as live, which keeps seek and pause controls off while it runs.
	 */
	@Override
	public boolean isLive()
	{				
		if ( isPreRollPlaying() )
		{
			return true;
		}

		return liveFlag;
	}
	
	@Override
	public boolean isOnDemandPlaying()
	{		
		if( isLive() )
		{
			return false;
		}
		else
		{
			return isPlaying();
		}
	}
	
	@Override
	public boolean isLivePlaying()
	{				
		if( !isLive() )
		{
			return false;
		}
		else
		{
			return isPlaying();
		}
	}
	
	@Override
	public void setOnDemandListener( OnDemandListener listener )
	{
		progressListener = listener;
	}
	
	@Override
	public OnDemandListener getOnDemandListener()
	{		
		return progressListener;
	}

	public int getOnDemandNextPlaylistIdx()
	{
		return getOnDemandNextPlaylistIdx ( playlistIdx );
	}

	@Override
	public int getOnDemandPlaylistIdx()
	{
		return playlistIdx;
	}
	
	/**
	 * Returns the next index, or -1 when there is none. E.g. three items, loop on, current index
	 * 0, items 1 and 2 already played: from 0 gives 1 (played, recurse), 2 (played, recurse), then
	 * 0, which equals playlistIdx, so -1. The recursion ends once it comes back to the current
	 * index.
	 */
	public int getOnDemandNextPlaylistIdx( int from )
	{
		int idx = -1;
		
		if( from < onDemandItems.size() - 1 )
		{
			idx = from + 1;
		}
		else if( loopEnabled && from == onDemandItems.size() - 1 )
		{
			idx = 0;
		}
		
		if ( idx != playlistIdx )
		{       							
			if ( idx == -1 )
			{
				return idx;
			}
			else if ( ignorePlayed && isPositionPastThreshold( idx ) )
			{
				return getOnDemandNextPlaylistIdx( idx );
			}
			
			return idx;
		}

		return -1;
	}

	public int getOnDemandPreviousPlaylistIdx()
	{
		return getOnDemandPreviousPlaylistIdx( playlistIdx );
	}
	
	/**
	 * Mirror of the next lookup: from 0 with loop on gives the last index, e.g. 2 in a three-item
	 * list; without loop it gives -1.
	 */
	public int getOnDemandPreviousPlaylistIdx( int from )
	{
		int idx = -1;
		
		if( from > 0 )
		{
			idx = from - 1;
		}
		else if( from == 0 && loopEnabled )
		{
			idx = onDemandItems.size() - 1;
		}
		
		if ( idx != playlistIdx )
		{        
			if ( idx == -1 )
			{
				return idx;
			}
			else if ( ignorePlayed && isPositionPastThreshold( idx ) )
			{
				return getOnDemandPreviousPlaylistIdx( idx );
			}
			
			return idx;
		}

		return -1;
	}
	
	/**
	 * Computes percent from the stored position and duration, e.g. 95000 of 100000 ms gives 95,
	 * past the default 90. No stored info gives false, and a zero duration throws inside the try
	 * and also gives false.
	 */
	public final boolean isPositionPastThreshold( int idx )
	{
		boolean pastThreshold = false;
		OnDemandItem item = onDemandItems.get( idx );		
		OnDemandInfo viewedInfo = getOnDemandInfo( item.id );
		
		if( viewedInfo != null )
		{
			try
			{
				int percent = ( viewedInfo.position * 100 ) / viewedInfo.duration;
				pastThreshold = percent >= ignorePlayedPercent;
			}
			catch ( Exception e )
			{ }
		}
		
		return pastThreshold;
	}
	
	@Override
	public OnDemandInfo getOnDemandInfo( String itemId )
	{
		if( infoManager != null )
		{
			return infoManager.getOnDemandInfo( itemId ) ;
		}
		
		return null;
	}
	
	@Override
	public void clearOnDemandInfo()
	{
		if( infoManager != null )
		{
			infoManager.reset();
		}
	}
	
	@Override
	public void setRewindSeekDuration( int duration )
	{
		rewindSeekMs = duration;
	}
	
	@Override
	public void setForwardSeekDuration( int duration )
	{
		forwardSeekMs = duration;
	}

	/**
	 * Reports IDLE for live media or when nothing is loaded, so on-demand listeners do not see
	 * live states.
	 */
	@Override
	public StreamingApplication.PlayerState getOnDemandState()
	{		
		if( !isMediaLoaded() || isLive() )
		{
			return StreamingApplication.PlayerState.IDLE;
		}
		
		return playerState;
	}
	
	/**
	 * Stops the current media, then clears the receiver's queue.
	 */
	public void resetPlayer()
	{
		stop();
		clearQueue();
	}

	public void clearQueue()
	{
		if ( castManager == null ) return;

		try
		{
			castManager.queueClear( null );
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
	}

	public MediaInfo getMediaInfo()
	{
		if ( castManager == null ) return null;

		try
		{
			return castManager.getRemoteMediaInformation();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}

		return null;
	}

	public void setLockScreenImageEnabled( Boolean enabled )
	{
		if ( castManager == null ) return;

		castManager.setDisableLockScreenImage( !enabled );
	}

	/**
	 * Asks the receiver directly; connection errors are printed and read as not playing.
	 */
	@Override
	public boolean isPlaying()
	{		
		if ( !isMediaLoaded() ) return false;
		
		try
		{
			return castManager.isRemoteMediaPlaying();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean isPaused()
	{
		if ( !isMediaLoaded() || isLive() ) return false;
		
		try
		{
			return castManager.isRemoteMediaPaused();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Disconnected counts as not stopped; connected with nothing playing or paused counts as
	 * stopped.
	 */
	@Override
	public boolean isStopped()
	{		
		if ( !isConnected() ) return false;
		
		return !isPlaying() && !isPaused();
	}

	/**
	 * An out-of-range index falls back to item 0; an empty list still throws.
	 */
	@Override
	public OnDemandItem getSelectedStream()
	{		
		return onDemandItems.get( playlistIdx < onDemandItems.size() ? playlistIdx : 0 );
	}
	
	/**
	 * Each single-stream setter replaces the playlist with one item and turns looping off;
	 * playlistIdx is not reset, and castOnDemand wraps it to 0.
	 */
	@Override
	public void setSelectedStream(  String lqUrl, String title, String description  )
	{		
		onDemandItems = new ArrayList<OnDemandItem>();
		OnDemandItem selectedStream = new OnDemandItem();
		onDemandItems.add( selectedStream );
		selectedStream.title = title;
		selectedStream.description = description;
		selectedStream.lqUrl = lqUrl;
		selectedStream.hqUrl = lqUrl;
		loopEnabled = false;
	}

	@Override
	public void setSelectedStream(  String id, String lqUrl, String title, String description )
	{		
		onDemandItems = new ArrayList<OnDemandItem>();
		OnDemandItem selectedStream = new OnDemandItem();
		onDemandItems.add( selectedStream );
		selectedStream.id = id;
		selectedStream.title = title;
		selectedStream.description = description;
		selectedStream.lqUrl = lqUrl;
		selectedStream.hqUrl = lqUrl;
		loopEnabled = false;
	}
	
	@Override
	public void setSelectedStream( String id, String lqUrl, String hqUrl, String title, String description, String imageUrl )
	{		
		onDemandItems = new ArrayList<OnDemandItem>();
		OnDemandItem selectedStream = new OnDemandItem();
		onDemandItems.add( selectedStream );
		selectedStream.id = id;
		selectedStream.title = title;
		selectedStream.description = description;
		selectedStream.lqUrl = lqUrl;
		selectedStream.hqUrl = hqUrl;
		selectedStream.imageUrl = imageUrl;
		loopEnabled = false;
	}

	@Override
	public void setSelectedStream( OnDemandItem stream ) 
	{
		if ( stream == null ) return;

		onDemandItems = new ArrayList<OnDemandItem>();
		onDemandItems.add( stream );
		loopEnabled = false;
	}
	
	/**
	 * The array is copied into a new list; a position past the end starts at item 0.
	 */
	@Override
	public void setSelectedStreamList( OnDemandItem[] streams, int position, boolean loop )
	{		
		onDemandItems = new ArrayList<OnDemandItem>( Arrays.asList( streams ) );
		playlistIdx = position;

		if( playlistIdx >= onDemandItems.size() )
		{
			playlistIdx = 0;
		}
		
		loopEnabled = loop;
	}

	/**
	 * This overload keeps the caller's list itself, so later changes to it, and castOnDemand's
	 * removal of metadata entries, are shared.
	 */
	@Override
	public void setSelectedStreamList( ArrayList<? super OnDemandItem> streams, int position, boolean loop )
	{		
		onDemandItems = ( ArrayList<OnDemandItem> ) streams;
		playlistIdx = position;

		if( playlistIdx >= onDemandItems.size() )
		{
			playlistIdx = 0;
		}
		
		loopEnabled = loop;
	}

	/**
	 * Start position passed to cast() for the media waiting behind a pre-roll, reused when that
	 * media is cast after the pre-roll.
	 */
	public int
	pendingPreRollIndex;

	/**
	 * Arms a pre-roll for the next cast() call; that call clears the URL, so each URL plays once.
	 */
	@Override
	public void setPreRollUrl( String url )
	{		
		preRollUrl  = url;	
		preRollPlaying = false;
	}

	public String
	preRollUrl = null;

	@Override
	public boolean isPreRollPlaying()
	{		
		return preRollPlaying;
	}

	@Override
	public void stopPreRoll()
	{
	}

	/**
	 * 0 when nothing is loaded or live media plays, but a pre-roll reports its real position so
	 * ProgressTask can track quartiles.
	 */
	@Override
	public int getOnDemandPosition()
	{		
		if ( !isMediaLoaded() || ( isLive() && !isPreRollPlaying() ) ) return 0;
        
		try
		{
			return ( int ) castManager.getCurrentMediaPosition();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
		
		return 0;
	}	

	/**
	 * Integer.MAX_VALUE stands for no known duration (not loaded, live, or no mediaInfo) and -1
	 * for a connection error; callers only treat positive values as real.
	 */
	@Override
	public int getOnDemandDuration()
	{
		if ( !isMediaLoaded() || ( isLive() && !isPreRollPlaying() ) || mediaInfo == null ) return Integer.MAX_VALUE;
		
		try
		{
			return ( int ) castManager.getMediaDuration();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
			return -1;
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
			return -1;
		}
	}	
	
	/**
	 * E.g. position 100000 ms plus the 300000 ms step is 400000; against a 350000 ms duration that
	 * passes the end, so the next item plays instead of seeking.
	 */
	@Override
	public void forward()
	{		
		if ( !isMediaLoaded() || isLive() ) return;
		
		try
		{
			long position = getOnDemandPosition() + forwardSeekMs;
			long duration = getOnDemandDuration();
			
			if ( position < duration )
			{
				seekTo( ( int ) position );
			}
			else
			{
				next();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * E.g. position 10000 ms minus the 15000 ms step is -5000, so playback seeks to 0.
	 */
	@Override
	public void rewind()
	{		
		if ( !isMediaLoaded() || isLive() ) return;		
				
		try
		{
			long position = getOnDemandPosition() - rewindSeekMs;
			
			if ( position > 0 )
			{
				seekTo( ( int ) position );
			}
			else
			{
				seekTo( 0 );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void next()
    {
        next( 0 );
    }  

	/**
	 * Live media only posts NEXT for the host to act on. On demand, it moves to the next index,
	 * posts NEXT then STOPPED, and casts the item from position; with no next item nothing
	 * happens.
	 */
	@Override
    public void next( int position )
    {
    	try
    	{
    		if ( isLive() )
    		{    				
    			updateAndPostState( StreamingApplication.PlayerState.NEXT, "" );
    		}
    		else
    		{
    			int playlistIdx = getOnDemandNextPlaylistIdx();
    								
    			if ( playlistIdx > -1 )
    			{
    				this.playlistIdx = playlistIdx;
    				updateAndPostState( StreamingApplication.PlayerState.NEXT, "" );
    				updateAndPostState( StreamingApplication.PlayerState.STOPPED, "" );
				castOnDemand( true, position, new JSONObject() );
    			}
    		}
    	}
    	catch ( Exception e )
    	{    		
    		e.printStackTrace();
    	}
    }

    @Override
    public void removeAudioEventListener( AudioEventListener audioListener )
    {   	
    	audioEventListeners.remove( audioListener );
    }

    @Override
    public void previous()
    {    	
    	previous( 0 );
    }
        
    /**
     * Same flow as next(position) but with PREVIOUS and the previous-index lookup.
     */
    @Override
    public void previous( int position )
    {   
    	try
    	{       	
    		if ( isLive() )
    		{    			
    			updateAndPostState( StreamingApplication.PlayerState.PREVIOUS, "" );
    		}
    		else
    		{           	
    			int playlistIdx = getOnDemandPreviousPlaylistIdx();

    			if ( playlistIdx > -1 )
    			{
    				this.playlistIdx = playlistIdx;
    				updateAndPostState( StreamingApplication.PlayerState.PREVIOUS, "" );
    				updateAndPostState( StreamingApplication.PlayerState.STOPPED, "" );
				castOnDemand( true, position, new JSONObject() );
    			}	
    		}        	
    	}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Enables skipping of items whose stored progress reaches ignorePlayedPercent in next/previous
     * lookups.
     */
    public void setOnDemandIgnorePlayed( boolean ignorePlayed, int ignorePlayedPercent )
    {    	
    	this.ignorePlayed = ignorePlayed;
    	this.ignorePlayedPercent = ignorePlayedPercent;
    }

    @Override
    public void setSessionGuid( String sessionGuid )
    {		
    	this.sessionGuid = sessionGuid;
    }

    @Override
    public String getSessionGuid()
    {
    	return sessionGuid;
    }

	@Override
	public void seekTo( int position )
	{		
		if ( !isMediaLoaded() || isLive() ) return;
		
		try
		{
			castManager.seek( position );
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean isMediaLoaded()
	{		
		if ( !isConnected() ) return false;
		
		try
		{
			return castManager.isRemoteMediaLoaded();
		}
		catch ( TransientNetworkDisconnectionException e )
		{
			e.printStackTrace();
		}
		catch ( NoConnectionException e )
		{
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public String getSelectedCastRoutName()
	{		
		return selectedRouteName;
	}

	@Override
	public NotificationController getNotification()
	{	
		if ( serviceBound )
			return chromecastService.getNotification();
		else
			return null;
	}
		
	public void setPostMulticastSessionStates( boolean postMulticastStates )
	{
		this.postMulticastStates = postMulticastStates;
	}
	
	public final CopyOnWriteArrayList<AudioEventListener>
	audioEventListeners = new CopyOnWriteArrayList<AudioEventListener>();
	
	@Override
	public void addAudioEventListener( AudioEventListener audioListener )
	{		
		if ( audioEventListeners.contains( audioListener ) )
			return;
		
		audioEventListeners.add( audioListener );
	}
	
	public void updateAndPostState( StreamingApplication.PlayerState newState, String errorMessage )
	{
		updateAndPostState( newState, errorMessage, null );
	}
	
	/**
	 * Returns without posting when disconnected, and while foreign media plays unless multicast
	 * posting is on or the state is CHROMECAST_HIJACK. Otherwise it records the state, refreshes
	 * the notification and sends the state to the main thread.
	 */
	public void updateAndPostState( StreamingApplication.PlayerState newState, String errorMessage, Bundle bundle )
	{
		if ( !isConnected() ) return;
		
		// states of another session's media are only posted when allowed
		if( newState != StreamingApplication.PlayerState.CHROMECAST_HIJACK )
		{
			if ( !postMulticastStates && hasForeignSession() )
			{
				return;
			}
		}
		
		playerState = newState;
		
		updateNotification();

		// A new handler is built for each post, capturing the listeners current at this moment, so
		// later setOnDemandListener calls affect only later posts.
		Handler chromecastHandler = new MessageHandler( Looper.getMainLooper(), host, progressListener, audioEventListeners );

		Message msg = chromecastHandler.obtainMessage();
		Bundle data = new Bundle();	
		// The bundle carries the state as its int value, the current live flag and the error text;
		// extra bundle entries such as progress values are merged in after and may overwrite these
		// keys.
		data.putInt( "state", StreamingApplication.PlayerState.getValue( newState ) );
		data.putBoolean( "live", isLive() );
		data.putString( "error", errorMessage );
			
		if( bundle != null )
		{
			data.putAll( bundle );
		}
		
		msg.setData( data );

		msg.sendToTarget();
	}
	
	/**
	 * Delivers posted states on the main thread; it holds its listeners only weakly, so a
	 * collected host or listener is skipped instead of being kept alive.
	 */
	public static class MessageHandler 
	extends Handler
	{
		public final WeakReference<PlayerCallback>
		listenerRef;
		
		public final WeakReference<OnDemandListener>
		progressListenerRef;
		
		public final WeakReference<CopyOnWriteArrayList<AudioEventListener>>
		audioListenersRef;
		
		public MessageHandler( Looper looper, PlayerCallback listener, OnDemandListener progressListener, CopyOnWriteArrayList<AudioEventListener> audioEventListeners )
		{
			super( looper );	

			listenerRef = new WeakReference<>( listener );
			progressListenerRef = new WeakReference<>( progressListener );
			audioListenersRef = new WeakReference<>( audioEventListeners );
		}
		
		/**
		 * A state equal to the last dispatched one is dropped, e.g. a second STOPPED after NEXT,
		 * STOPPED, STOPPED; PROGRESS and METADATA always pass.
		 */
		public final void dispatchEvent( StreamingApplication.PlayerState state, boolean live, Bundle data )
		{			
			// repeated states are dropped, except progress and metadata
			if ( lastEventState != state || 
			state == StreamingApplication.PlayerState.PROGRESS || 
			state == StreamingApplication.PlayerState.METADATA )
			{
				lastEventState = state;

				AudioEvent event = new AudioEvent( this, state, 
				live ? AudioEvent.AudioType.LIVE : AudioEvent.AudioType.ON_DEMAND, data );

				for ( AudioEventListener listener : audioListenersRef.get() )
				{
					if ( listener != null )
					{						
						listener.audioEventReceived( event );
					}
				}				
			}
		}
		
		@Override
        public void handleMessage( Message msg )
        {    
			try
			{
				Bundle data = msg.getData();
				
				if ( data == null )return;			
				
				// The state int was stored with putInt, so getSerializable returns it as an
				// Integer that valueOf maps back to the enum.
				StreamingApplication.PlayerState state = StreamingApplication.PlayerState.valueOf( ( ( Integer )data.getSerializable( "state" ) ).intValue() );
				
				String errorMessage = ( String )data.get( "error" );

				if( listenerRef.get() != null )
				{
					// Live states go to the host and on-demand states go to the progress listener;
					// audio event listeners receive both.
					if ( data.getBoolean( "live", false ) )
					{
						listenerRef.get().setState( state );

						if ( state == StreamingApplication.PlayerState.ERROR )
						{
							listenerRef.get().setError( errorMessage );
						}
					}
				}
		
				if( progressListenerRef.get() != null )
				{
					if ( !data.getBoolean( "live", false ) )
					{				
						progressListenerRef.get().setState( state );
	
						if ( state == StreamingApplication.PlayerState.ERROR )
						{
							progressListenerRef.get().setError( errorMessage );
						}
					}
				}
				
				dispatchEvent( state, data.getBoolean( "live", false ), data );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	
	public ProgressPercentListener
	preRollListener;
	
	@Override
	public void setPreRollListener( ProgressPercentListener listener )
	{
		preRollListener = listener;
	}
	
	/**
	 * Route discovery callbacks: added or changed routes may be reselected by onRouteDetected, and
	 * a selected route is cached for reconnection.
	 */
	public MediaRouter.Callback routeCallback = new MediaRouter.Callback()
	{    	
		@Override
	    public void onRouteAdded( MediaRouter router, RouteInfo route)
	    {
	    	super.onRouteAdded( router, route );
	    	onRouteDetected( AimChromecast.this, route );
	    }
		
	    @Override
	    public void onRouteChanged( MediaRouter router, RouteInfo route )
	    {
	    	onRouteDetected( AimChromecast.this, route );
	    }
			    
    	// Keeps the route name and info for onApplicationConnected and stores the route id, which
    	// onRouteDetected compares against later.
    	@Override
	    public void onRouteSelected( MediaRouter router, RouteInfo route )
	    {
    		super.onRouteSelected( router, route );    		

    		// cache the selected route
    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
    		selectedRouteName = router.getSelectedRoute().getName();
    		selectedRoute = router.getSelectedRoute();
    		sharedPrefs.edit().putString( "last_selected_route", router.getSelectedRoute().getId() ).apply();
	    }
    };
    
    // reselects the last used route when it is ready again
    public static void onRouteDetected( AimChromecast chromecast, RouteInfo route )
    {	
    	// Reselection needs the stored route id to match, the stored connected flag to be true,
    	// and the route description to contain ready to cast or now casting in any case. Observers
    	// get DETECTED for every non-null route, whether or not it is reselected.
    	if( route != null )
    	{
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( chromecast.context );
	    	String currentRoute = sharedPrefs.getString( "last_selected_route", null );
	    	boolean connected = sharedPrefs.getBoolean( "connected", false );
	    	
	    	if ( currentRoute != null && connected )
	    	{
	    		String description = route.getDescription();
	    		
	    		if ( route.getId().equals( currentRoute ) && 
	    		description != null && ( description.toLowerCase().contains( "ready to cast" ) ||
	    		description.toLowerCase().contains( "now casting" ) ) )
	    		{	    			
	    			chromecast.mediaRouter.selectRoute( route );	    			
	    		}
	    	}

	    	// Without setChanged, the notifyObservers call below would not reach observers.
	    	chromecast.setChanged();

	    	chromecast.notifyObservers( ConnectionState.DETECTED );
    	}
    }
	
	/**
	 * Posts ERROR with the resolved message, or an empty one without context, then asks the
	 * receiver to stop; because updateAndPostState needs a connection, nothing is posted when
	 * disconnected.
	 */
	public static void postErrorResource( AimChromecast chromecast, final int errorMessageId )
	{
		chromecast.updateAndPostState( StreamingApplication.PlayerState.ERROR, chromecast.context == null ? 
				"" : chromecast.context.getString( errorMessageId ) );
		
		chromecast.stop();
	}
	
	public ConnectionState 
	connectionState = ConnectionState.DISCONNECTED;

	/**
	 * Common end of playback: stops progress updates, allows stop() again and posts STOPPED.
	 */
	public static void finishStop( AimChromecast chromecast )
	{
		chromecast.cancelProgressTimer();
		chromecast.stopping = false;
		chromecast.updateAndPostState( StreamingApplication.PlayerState.STOPPED, "" );
	}
	
	/**
	 * These four helpers only set the changed flag, so the caller's following notifyObservers call
	 * is delivered.
	 */
	public static void notifyConnectionChanged( AimChromecast chromecast )
	{
		chromecast.setChanged();
	}

	public static void notifyDisconnectionChanged( AimChromecast chromecast )
	{
		chromecast.setChanged();
	}

	public static void notifyRecoveredChanged( AimChromecast chromecast )
	{
		chromecast.setChanged();
	}
	
	public static void notifyAvailabilityChanged( AimChromecast chromecast )
	{
		chromecast.setChanged();
	}

	/**
	 * Flag for the background cast task: active starts false, so isAlive() is true until kill()
	 * sets it.
	 */
	public abstract class CancellableTask implements Runnable
	{
		public boolean active = false;

		public boolean isAlive()
		{
			return !active;
		}

		public void kill()
		{
			active = true;
		}
	}

	/**
	 * Without a cast manager this reports no idle reason, so the idle branch does not advance the
	 * playlist.
	 */
	public int idleReason()
	{
		if ( castManager == null ) return MediaStatus.IDLE_REASON_NONE;

		return castManager.getIdleReason();
	}

	/**
	 * Maps the receiver's player state to posted states and side effects. Buffering, paused and
	 * playing end a pending load. Playing starts progress tracking, and idle either hands a
	 * finished pre-roll over to its pending media or advances the playlist when the media
	 * finished.
	 */
	public void handlePlaybackStatus( int state )
	{
		switch ( state )
        {
            case MediaStatus.PLAYER_STATE_LOADING:
        		updateAndPostState( StreamingApplication.PlayerState.BUFFERING, "" );
            break;
            
            case MediaStatus.PLAYER_STATE_BUFFERING:
        		updateAndPostState( StreamingApplication.PlayerState.BUFFERING, "" );
        		castLoading = false;
            break;
            
            case MediaStatus.PLAYER_STATE_PAUSED:
            	updateAndPostState( StreamingApplication.PlayerState.PAUSED, "" );
            	cancelProgressTimer();
            	castLoading = false;
            break;
            
            case MediaStatus.PLAYER_STATE_PLAYING:
            	updateAndPostState( StreamingApplication.PlayerState.PLAYING, "" );
            	
        		// Progress is tracked for on-demand media and for a pre-roll; the old timer is
        		// cancelled first so only one runs, first firing after 100 ms and then every
        		// second.
        		if( !isLive() || isPreRollPlaying() )
           		{
        			cancelProgressTimer();

            		progressTimer = new Timer();
        	    	progressTimer.scheduleAtFixedRate( new ProgressTask(), 100, 1000 );
    			}
        		
        		// Each playing status of a pre-roll resets its quartile tracking to
        		// PRE_ROLL_STARTED.
        		if ( preRollPlaying )
				{
					preRollState = StreamingApplication.PlayerState.PRE_ROLL_STARTED;
					updateAndPostState( preRollState, "" );
				}

				castLoading = false;
            break;
           
			case MediaStatus.PLAYER_STATE_IDLE:
        		// Idle ends any stop in progress and stops progress updates.
        		stopping = false;
        		cancelProgressTimer();
            	
            	int reason = idleReason();

            	// While a load is pending the receiver's idle status is ignored, so the previous
            	// media stopping is not taken for the new one ending.
            	if( !castLoading )
            	{
            		updateAndPostState( StreamingApplication.PlayerState.IDLE, "" );
            		
                    // a finished pre-roll hands over to the media it was played for
                    if ( pendingPreRoll != null )
                    {
                        updateAndPostState( StreamingApplication.PlayerState.PRE_ROLL_STOPPED, "" );
                        updateAndPostState( StreamingApplication.PlayerState.PRE_ROLL_COMPLETE, "" );               
                        // cast() sets liveFlag to true, so the value from before the call is
                        // restored afterwards; the pre-roll URL is already cleared, so this cast
                        // takes the normal branch.
                        boolean pendingLive = liveFlag;
                        cast( pendingPreRoll, preRollLive, pendingPreRollIndex, pendingCustomData );
                        liveFlag = pendingLive;
                        
                        preRollPlaying = false;
                        preRollState = StreamingApplication.PlayerState.IDLE;

                        pendingPreRoll = null;
                    }
					else if( reason == MediaStatus.IDLE_REASON_FINISHED )
					{
						// Only a naturally finished item advances the playlist; idle for other
						// reasons, such as a stop, leaves it where it is.
						next();
					}
				}
            break;
        }
	}

	/**
	 * Reads the receiver's current playback status and runs it through handlePlaybackStatus; does
	 * nothing before initialise().
	 */
	public void refreshPlaybackState()
	{		
		if( castManager == null ) return;

		handlePlaybackStatus( castManager.getPlaybackStatus() );
	}

	/**
	 * Cancelled timers stay referenced; the next playing status replaces them with a new Timer.
	 */
	public void cancelProgressTimer()
	{		
		if(  progressTimer != null )
		{
			progressTimer.cancel();
		}
	}

}
