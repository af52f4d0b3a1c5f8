/*
 * Contract for driving playback on a Chromecast receiver, covering live streams, on-demand items
 * with a playlist index, pre-roll clips, the playback notification and media route buttons.
 * Callers query state through boolean getters, push commands such as play, seek and skip, and
 * register observers and listeners to hear about changes. Stream selection, notification setup and
 * listener registration are separate calls.
 */
package chromecast.player;

import android.graphics.Bitmap;
import android.view.Menu;

import com.google.android.gms.cast.MediaInfo;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.PlayerCallback;
import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;
import java.util.Observer;

import notification.NotificationController;
import notification.PlayerNotification.NotificationBuilder;
import app.playback.AudioEventListener;
import app.playback.MediaButtonConfig;
import app.playback.ProgressPercentListener;
import app.playback.UrlDecorator;

import org.json.JSONObject;

public interface ChromecastController {

    /**
     * State queries split by content kind, so a caller can tell live, on-demand and pre-roll
     * playback apart rather than reading a single playing flag.
     */
    boolean isInitialised();
    boolean isConnected();
    boolean isLive();
    boolean isRouteAvailable();
    boolean isMediaLoaded();
    boolean isStopped();
    boolean isPaused();
    boolean isPlaying();
    boolean isLivePlaying();
    boolean isOnDemandPlaying();
    boolean isPreRollPlaying();

    /**
     * Takes the player callback, the custom channel namespace and the service class to start; the
     * namespace can also be changed later through setNamespace.
     */
    void initialise(PlayerCallback pcb, String namespace, Class castService);
    void setRewindSeekDuration(int rewindSeekDuration);
    void setForwardSeekDuration(int forwardSeekDuration);
    void cleanUp();
    void startCastDiscovery();
    void play();
    /**
     * cast is handed an explicit MediaInfo, while castOnDemand takes none, only the same autoplay
     * flag, start position and custom JSON data.
     */
    void cast(MediaInfo mediaInfo, boolean autoPlay, int startPos, JSONObject customData);
    void castOnDemand(boolean autoPlay, int startPos, JSONObject customData);
    void stop();
    void disconnect();
    void pauseResumeOnDemand();
    void close();
    void rewind();
    void forward();
    /**
     * The target is given as an int named seconds, unlike the rewind and forward steps, whose
     * sizes come from the two seek-duration setters.
     */
    void seekTo(int seconds);
    void next();
    void previous();
    /**
     * The int overloads of next and previous take a step count, letting a caller skip several
     * playlist entries in one call.
     */
    void next(int steps);
    void previous(int steps);
    void setNamespace(String namespace);
    /**
     * Observers use java.util.Observer, so they receive updates through update(Observable,
     * Object).
     */
    void addObserver(Observer observer);
    void deleteObserver(Observer observer);
    void setUrlDecorationListener(UrlDecorator urlDecorator);
    void setSelectedStream(OnDemandItem streamItem);
    /**
     * The setSelectedStream overloads accept either a ready OnDemandItem or its raw fields; the
     * longer forms add image, duration text, artwork and title.
     */
    void setSelectedStream(String podId, String urN, String streamUrl);
    void setSelectedStream(String podId, String urN, String streamUrl, String imageUrl);
    void setSelectedStream(String podId, String urN, String streamUrl, String durStr, String artwork, String title);
    /**
     * The lower-bounded wildcard also accepts a list typed as ArrayList<Object>, so the type alone
     * does not guarantee every element is an OnDemandItem.
     */
    void setSelectedStreamList(ArrayList<? super OnDemandItem> streamList, int idx, boolean autoPlay);
    void setSelectedStreamList(OnDemandItem[] streamList, int idx, boolean autoPlay);
    OnDemandItem getSelectedStream();
    void setMediaButtonConfig(MediaButtonConfig mediaButtonConfig);
    void setMediaButtonOnDemandConfig(MediaButtonConfig mediaButtonConfig);
    void setOnDemandListener(OnDemandListener onDemandListener);
    AimChromecastService getChromecastService();
    NotificationController getNotification();
    NotificationBuilder getNotificationBuilder();
    void setNotificationBuilder(NotificationBuilder notificationBuilder);
    /**
     * largeImage is typed Object, so the image form is not fixed by the signature; the prev and
     * next flags choose which skip buttons the notification gets.
     */
    void initNotification(Class activityToOpen, String title, Object largeImage, boolean addPrevBtn, boolean addNextBtn);
    void updateNotification(String updatedTitle);
    /**
     * The int type argument in these updateNotification overloads goes with a new image, title or
     * up to two metadata lines.
     */
    void updateNotification(int type, String updatedTitle);
    void updateNotification(int type, Bitmap largeImage);
    void updateNotification(int type, Bitmap largeImage, String title, String metaDataLine1);
    void updateNotification(int type, Bitmap largeImage, String title, String metaDataLine1, String metaDataLine2);
    void updateNotification(int type, String title, String metaDataLine1, String metaDataLine2);
    void updateNotification();
    void showNotification(String tickerText);
    void hideNotification();
    void setSessionGuid(String guid);
    String getSessionGuid();
    /**
     * Both an update and a plain setter exist for the on-demand playlist index, with
     * getOnDemandPlaylistIdx reading it back.
     */
    void updateOnDemandPlaylistIdx(int newPlaylistIdx);
    void setOnDemandPlaylistIdx(int onDemandPlaylistIdx);
    int getOnDemandPlaylistIdx();
    void clearOnDemandInfo();
    void initNotificationOnDemand(Class activityToOpen, String title, Object largeImage);
    void initNotificationOnDemand(Class activityToOpen, String title, Object largeImage, boolean addPrevBtn, boolean addNextBtn);
    StreamingApplication.PlayerState getOnDemandState();
    int getOnDemandDuration();
    int getOnDemandPosition();
    String getSelectedCastRoutName();
    OnDemandInfo getOnDemandInfo(String key);
    /**
     * A route button can come from an androidx MediaRouteButton or from a menu item found by its
     * id in the given Menu.
     */
    void addMediaRouterButton(androidx.mediarouter.app.MediaRouteButton mediaRouterButton);
    void addMediaRouterButton(Menu menu, int menuItemId);

    /**
     * Pre-roll control is a URL, a percent progress listener and an explicit stop.
     */
    void setPreRollUrl(String preRollUrl2);

    void setPreRollListener(ProgressPercentListener progressPercentListener);

    /**
     * Audio event listeners are added and removed in pairs with the same AudioEventListener
     * instance.
     */
    void addAudioEventListener(AudioEventListener pushNotificationListener);

    void removeAudioEventListener(AudioEventListener pushNotificationListener);

    void stopPreRoll();

    OnDemandListener getOnDemandListener();
}
