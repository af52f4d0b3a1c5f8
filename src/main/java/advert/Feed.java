/*
 * Fetches a document over HTTP with OkHttp, hands its body to overridable parseData hooks and
 * keeps a per-URL disk cache with conditional requests, either once or on a repeating background
 * thread. startFeed runs run() on an UpdateThread, which calls load, then loadFeed, which ends in
 * handleResponse for fresh data or loadFromCache otherwise. Parse and load failures reach
 * observers as Exception arguments to notifyObservers, while data goes to subclass hooks. Cache
 * files and the static modifiedDates store are keyed by an MD5 of the URL plus version, so
 * setCache or setCacheResult must supply a Context first. Headers, timeouts, interceptors and post
 * data are read at each loadFeed call.
 */
package advert;

import android.content.Context;
import android.net.Uri;

import com.renvolia.framework.controller.MainApplication;

import pk.AppUtils;
import app.streaming.HostInfo;
import app.streaming.HostManager;
import app.streaming.Preferences;

import okio.BufferedSink;
import okio.Okio;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;
import org.xml.sax.InputSource;

/**
 * CacheResult is a type parameter: the type of object getResultForCache produces for the result
 * cache and onCachedResult receives back when that file is read from disk.
 */
public class Feed<CacheResult> extends Observable implements Runnable {

    public static final int FEED_NO_UPDATE = -1;
    private static final String TAG = "Feed";
    private static final int MAX_LOAD_ERRORS = 2;
    private static final int DEFAULT_LOAD_TIMEOUT_SECS = 10;
    private static final int DEFAULT_READ_TIMEOUT_SECS = 10;
    private static final int DEFAULT_WRITE_TIMEOUT_SECS = 10;
    private static final int DEFAULT_CONNECT_TIMEOUT_SECS = 10;
    private static final int DEFAULT_CACHE_SIZE = 10 * 1024 * 1024;
	
    public static FSTConfiguration conf = FSTConfiguration.createAndroidDefaultConfiguration();
    /**
     * Base for every per-feed client; clients made from it with newBuilder share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient staticClient = new OkHttpClient();
    private static String defaultUserAgent = null;
    /**
     * Global flag read by every update loop; while true, feeds without backgroundUpdate idle
     * instead of loading.
     */
    public static boolean background = false;
    public static PinningConfigManager sharedSettingsManager = PinningConfigManager.getInstance();

    /**
     * Shared by all feeds and loaded once by the first setCache or setCacheResult call; maps the
     * MD5 of a versioned URL to the Last-Modified value saved with that feed's cache.
     */
    public static Preferences modifiedDates;

    private UpdateThread updateThread;

    private static boolean debugLogging = true;

    /**
     * Single thread that fires the load-timeout cancellations scheduled in loadFeed.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Pattern for the HTTP Date header; Locale.UK keeps day and month names in English whatever
     * the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.UK);

    private int version;
    private String httpResponseDate;

    public String url = null;
    private String basicAuthUsername = null;
    private String basicAuthPassword = null;
    private Headers.Builder headersBuilder = new Headers.Builder();
    private RequestBody postData = null;
    private boolean patchRequest;

    /**
     * Milliseconds, as buildClient and the cancel timer in loadFeed use them.
     */
    private int timeoutConnect = 10000;
    private int timeoutWrite = 10000;
    private int timeoutRead = 10000;
    private int timeoutLoad = 10000;

    /**
     * Cleared by stopFeed and setUrl so a sleeping loop returns when interrupted instead of
     * carrying on.
     */
    public boolean feedRunning = false;
    private boolean backgroundUpdate = false;
    private boolean paused = false;
    /**
     * Milliseconds between loads; zero or less means one load, after which the update thread ends.
     */
    private int updateInterval = -1;
    private int maxLoadErrors = MAX_LOAD_ERRORS;
    /**
     * Failed attempts since the last completed loop iteration; only changed through the
     * synchronized helpers.
     */
    private int errorCount = 0;

    /**
     * Local clock minus server clock in milliseconds, from the last response's Date header.
     */
    private int httpServerOffset = 0;

    /**
     * Set true as soon as a successful response is handled, even before parsing finishes.
     */
    private boolean loaded = false;
    private boolean cache = false;
    /**
     * Stores the parsed object with FST instead of the raw body; only set together with cache by
     * setCacheResult.
     */
    private boolean cacheResult = false;
    private int cacheSize = DEFAULT_CACHE_SIZE;
    private boolean useIfModifiedSinceHeader = true;
    private String hostType = null;

    private OkHttpClient client;

    /**
     * Stays null if the parser factory cannot be configured.
     */
    public DocumentBuilder builder = null;
    public Context context = null;

    private ArrayList<Interceptor> interceptors = new ArrayList<Interceptor>();

    /**
     * Guards parse against re-entry; a second stream arriving while one is parsed is dropped.
     */
    public boolean parsing = false;

    public Feed() {
        // Namespace-aware so subclasses parsing XML can match elements by namespace URI.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        }
        // Virtual call: a subclass override such as the JSON one runs here, before the subclass's
        // own field initialisers.
        setContentType();
    }

    /**
     * Called at each loadFeed, so timeout and interceptor changes take effect on the next load.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder clientBuilder = staticClient.newBuilder();
        clientBuilder.readTimeout(timeoutRead, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(timeoutWrite, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(timeoutConnect, TimeUnit.MILLISECONDS);

        // Added as network interceptors, so they see each request as sent on the wire, including
        // redirects.
        for(Interceptor interceptor : interceptors)
            clientBuilder.addNetworkInterceptor(interceptor);

        return clientBuilder.build();
    }

    private synchronized void clearErrorCount() {
        errorCount = 0;
    }

    /**
     * Encoding keeps the MD5 string usable as a file name; if encoding throws, every such call
     * yields temp.cache.
     */
    private String getFilenameFromUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return "temp.cache";
        }
    }
	
    public static OkHttpClient getOkHttpClient() {
        return staticClient;
    }

    /**
     * Records the server clock offset, then parses the body either straight from the network or
     * through one of two cache files, saving Last-Modified alongside.
     */
    private void handleResponse(Response response) throws Exception {
        loaded = true;
        try {
            //Get our server date
            this.httpResponseDate = response.header("Date");
            if(this.httpResponseDate != null){
                GregorianCalendar cal = new GregorianCalendar();
                Date serverDate = sdf.parse(this.httpResponseDate);
                Date cdate = new Date();
                cal.setTime(serverDate);

                // Example: if the local clock reads 10 s past the server's Date, the offset is
                // 10000; a local clock behind the server gives a negative value.
                this.httpServerOffset = (int) (cdate.getTime() - (cal.getTimeInMillis()));
            }
        }
        catch (Exception e){
            // An absent or unparsable Date header keeps the previous offset, while a parse error
            // resets it to 0.
            this.httpServerOffset = 0;
        }
        //caching
        String md5 = AppUtils.Md5(getVersionedUrl());
        if(cache && context != null) {
            // Result cache: parse from the network, then serialize what the subclass hands back.
            if (cacheResult) {
                File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(md5) + "result");
                InputStream inputStream = response.body().byteStream();
                parse(inputStream);
                inputStream.close();

                CacheResult result = getResultForCache();
                // With no result to store, neither the file nor Last-Modified is written, so the
                // next request stays unconditional.
                if(result == null)
                    return;

                try {
                    FileOutputStream fout = new FileOutputStream(cacheFile);
                    BufferedOutputStream bout = new BufferedOutputStream(fout);
                    final FSTObjectOutput out = new FSTObjectOutput(bout);
                    out.writeObject(result);
                    out.close();

                    // Saved only after the file is written, so If-Modified-Since is sent only when
                    // there is something to fall back on after a 304.
                    String modified = response.header("Last-Modified");
                    if (modifiedDates != null && modified != null) {
                        modifiedDates.set(md5, modified);
                        modifiedDates.save();
                    }

                } catch (IOException e) { e.printStackTrace(); }
            }
            else {
                // Raw cache: the whole body is written to disk first and then parsed from the
                // file, so a later 304 can reparse the same bytes.
                File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(md5));
                try {
                    BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                    sink.writeAll(response.body().source());
                    sink.close();

                    if(debugLogging) {
                        getFilenameFromUrl(md5);
                    }

                    String modified = response.header("Last-Modified");

                    parse(new FileInputStream(cacheFile));

                    if (modifiedDates != null && modified != null) {
                        modifiedDates.set(md5, modified);
                        modifiedDates.save();
                    }
                } catch (IOException e) {
                    e.getMessage();
                    e.printStackTrace();
                    // If writing the file fails, the body is parsed straight from the response
                    // without caching it.
                    InputStream inputStream = response.body().byteStream();
                    parse(inputStream);
                    inputStream.close();
                }
            }
            return;
        }

        // Uncached path: parse the body directly.
        InputStream inputStream = response.body().byteStream();
        parse(inputStream);
        inputStream.close();
    }

    /**
     * Returns the count before incrementing; with maxLoadErrors 2, the first two failures see 0
     * and 1 and retry, the third sees 2 and reports.
     */
    private synchronized int incrementErrorCount() {
        return errorCount++;
    }

    /**
     * Both callers pass the stored Last-Modified string, not a file name from the URL.
     */
    public boolean bundledFileExists(String fileName) {
        // should be implemented by subclasses
        return false;
    }

    /**
     * Also reports the message with the feed URL to analytics; any failure while reporting is
     * swallowed.
     */
    private void logException(Throwable e) {
        if (e != null) {
            e.printStackTrace();
            try {
                MainApplication.getInstance().analytics.aimAnalytics.dataSourceError(url, e.getMessage());
            } catch (Exception l) {
            }
        }
    }

    /**
     * Exceptions from parseData are not thrown: observers get the exception as the notification
     * argument.
     */
    private void parse(final InputStream inputStream) {
        if (parsing)
            return;

        try {
            parsing = true;
            parseData(inputStream);
            parsing = false;
        } catch (Exception e) {
            parsing = false;
            setChanged();
            notifyObservers(e);
        }
    }

    public static void setDebugLogging(boolean value) {
        debugLogging = value;
    }

    public static void setDefaultUserAgent(String userAgent) {
        defaultUserAgent = userAgent;
    }

    /**
     * Uses set, so an existing header of the same name is replaced, just as setHeader does.
     */
    public void addHeader(String name, String value) {
        headersBuilder.set(name, value);
    }

    /**
     * Null is ignored; the interceptor applies from the next loadFeed, when the client is rebuilt.
     */
    public void addInterceptor(Interceptor interceptor) {
        if(interceptor==null)
            return;

        interceptors.add(interceptor);
    }

    /**
     * Needs context set by setCache or setCacheResult; deletes both the result file and the raw
     * body file for the current URL and version.
     */
    public void clearCache() {
        String md5 = AppUtils.Md5(getVersionedUrl());
        File file = new File(context.getFilesDir(), getFilenameFromUrl(md5) + "result");
        if (file.exists())
            file.delete();

        file = new File(context.getFilesDir(), getFilenameFromUrl(md5));
        if (file.exists())
            file.delete();
    }

    public void clearPostData() {
        postData = null;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getConnectTimeout() {
        return timeoutConnect;
    }

    public int getHttpServerOffset() {
        return httpServerOffset;
    }

    /**
     * Null until a cache-enabling setter has loaded the shared store.
     */
    public String getLastModified() {
        if (modifiedDates == null)
            return null;

        return modifiedDates.getString(AppUtils.Md5(getVersionedUrl()));
    }

    public int getLoadTimeout() {
        return timeoutLoad;
    }

    /**
     * Absolute path of the raw body file only; the serialized result file is never returned.
     */
    public String getPathFromCache() {
        String md5 = AppUtils.Md5(getVersionedUrl());

        if (!cache || context == null)
            return null;

        File file = new File(context.getFilesDir(), getFilenameFromUrl(md5));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public String getPostData() {
        if(postData != null)
            return postData.toString();
        else
            return null;
    }

    public int getReadTimeout() {
        return timeoutRead;
    }

    public String getResponseDate(){
        return httpResponseDate;
    }

    /**
     * Returning null makes handleResponse skip the result cache and Last-Modified for that load.
     */
    public CacheResult getResultForCache() {
        // should be implemented by subclasses
        return null;
    }

    public String getTextFromStream(InputStream inputStream) {
        String result = new String("");
        try {
            // The \A delimiter matches only at input start, so the next token is the whole stream;
            // an empty stream gives an empty string.
            Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            result = s.hasNext() ? s.next() : "";
        } catch (OutOfMemoryError e) {
            logException(e);
        } catch (Exception e) {
            logException(e);
        }
        // On any exception or OutOfMemoryError the empty initial string is returned after logging.
        return result;
    }

    /**
     * Converts the stored milliseconds back to seconds, so setUpdateInterval(30) reads back 30.
     */
    public int getUpdateInterval() {
        return updateInterval / 1000;
    }

    /**
     * Same as getPathFromCache but as a file Uri string for the raw body file.
     */
    public String getUriFromCache() {
        String md5 = AppUtils.Md5(getVersionedUrl());

        if (debugLogging) {
            getUrl();
        }

        if (debugLogging) {
            getVersionedUrl();
        }

        if (!cache || context == null)
            return null;

        File file = new File(context.getFilesDir(), getFilenameFromUrl(md5));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The version is appended to the URL text, so changing it gives a new cache key and older
     * cache files are no longer used.
     */
    public String getVersionedUrl() {
        return url + getVersion();
    }

    public int getWriteTimeout() {
        return timeoutWrite;
    }

    /**
     * Called with 404 whenever loadFromCache cannot produce data.
     */
    public void handleError(int errorCode) {
        // should be implemented by subclasses
    }

    /**
     * Called for success, 304 and failed responses, but not when no response arrived.
     */
    public void handleHeaders(Headers headers) {
        // should be implemented by subclasses
    }

    public boolean hasDataLoaded() {
        return loaded;
    }

    public boolean isPatchRequest() {
        return patchRequest;
    }

    public boolean isUseIfModifiedSinceHeader(){
        return useIfModifiedSinceHeader;
    }

    /**
     * Swallows exceptions; loaded is not reset first, so if loadFeed throws before assigning it,
     * the previous load's value is returned.
     */
    public boolean load() {
        try {
            loadFeed();
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return loaded;
    }

    public void loadFeed() throws Exception {
        // Rebuilt each time so the current timeouts and interceptors apply.
        client = buildClient();

        String md5 = AppUtils.Md5(getVersionedUrl());

        //Check if the data has changed
        if(useIfModifiedSinceHeader) {
            // Cleared first so a value from an earlier load is never sent when the cache files
            // have since gone.
            removeHeader("If-Modified-Since");
            if (modifiedDates != null) {
                if (cache && modifiedDates.contains(md5)) {
                    File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(md5));
                    File cacheFileResult = new File(context.getFilesDir(), getFilenameFromUrl(md5) + "result");

                    // A conditional request is sent only when a 304 could be served from a raw
                    // file, a result file or a bundled asset.
                    if ((cache && cacheFile.exists())
                            || (cacheResult && cacheFileResult.exists())
                            || bundledFileExists(modifiedDates.getString(md5)))
                        replaceHeader("If-Modified-Since", modifiedDates.getString(md5));
                }
            }
        }

        if (defaultUserAgent != null) {
            // Only fills in the default when no User-Agent has been set on this feed.
            if (headersBuilder.get("User-Agent") == null)
                headersBuilder.set("User-Agent", defaultUserAgent);
        }

        if(basicAuthUsername != null && basicAuthPassword != null) {
            String credential = Credentials.basic(basicAuthUsername, basicAuthPassword);
            headersBuilder.set("Authorization", credential);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build());

        // With post data the method is PATCH or POST, otherwise GET.
        if (postData != null) {
            if(isPatchRequest()) {
                requestBuilder.patch(postData);
            } else {
                requestBuilder.post(postData);
            }

        }
        Request request = requestBuilder.build();

        Response response = null;
        ResponseBody body = null;
        long now = new Date().getTime();

        try {
            final Call call = client.newCall(request);
            // cancel the call once the load timeout has passed
            executor.schedule(new Runnable() {
                                  @Override
                                  public void run() {
                                      call.cancel();
                                  }
                              },
                    timeoutLoad,
                    TimeUnit.MILLISECONDS);
            // A cancellation that fires before the response arrives makes execute throw, and the
            // catch below leads to the cache fallback.
            response = call.execute();
            body = response.body();
            // Measured from just before the call, so it includes connection setup and time to
            // headers, not body download.
            long latency = new Date().getTime() - now;

            // update latency
            if(hostType != null) {
                if(response.isSuccessful()) {
                    HostManager.getInstance().setResponseTime(hostType, url, latency);
                } else if(response.code()!=HttpURLConnection.HTTP_NOT_MODIFIED) {
                    HostManager.getInstance().setError(hostType, url);
                }
            }
        } catch (VerifyError e) {
            logException(e);
            loaded = false;
            return;
        } catch (Exception e) {
            e.getMessage();
            logException(e);
        }

        // Runs for every response received, before it is classified.
        if(response!=null)
            onResponseCode(response.code());

        // No response at all, from a network error or cancellation, falls back to the cache.
        if (response == null || body == null) {
            loaded = loadFromCache();
            return;
        }

        // Not modified: the cached copy is current, so it is loaded instead.
        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            handleHeaders(response.headers());
            body.close();
            loaded = loadFromCache();
            return;
        }
        boolean responseFailed = !response.isSuccessful();
        // Non-2xx status: the body is ignored and cached data is used when available.
        if (responseFailed) {
            response.code();
            response.message();
            handleHeaders(response.headers());
            loaded = loadFromCache();
            body.close();
            return;
        }

        // Success: headers go to the subclass before the body is parsed.
        handleHeaders(response.headers());

        handleResponse(response);
        body.close();
    }

    public boolean loadFromCache() {
        return loadFromCache(cache, cacheResult);
    }

    /**
     * Tries the serialized result, then the raw body file, then a bundled asset named by the
     * stored Last-Modified; each failure reports 404 through handleError.
     */
    public boolean loadFromCache(boolean cache, boolean cacheResult) {
        String md5;

        if (!cache || context == null) {
            handleError(HttpURLConnection.HTTP_NOT_FOUND);
            return false;
        }

        md5 = AppUtils.Md5(getVersionedUrl());
        File cacheFileResult = new File(context.getFilesDir(), getFilenameFromUrl(md5) + "result");

        if (cacheResult && cacheFileResult.exists()) {
            try {
                FileInputStream fin = new FileInputStream(cacheFileResult);
                BufferedInputStream bin = new BufferedInputStream(fin);
                final FSTObjectInput in = new FSTObjectInput(bin);
                CacheResult result = (CacheResult) in.readObject();
                in.close();
                onCachedResult(result);
                return true;
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                e.getMessage();
                logException(e);
                handleError(HttpURLConnection.HTTP_NOT_FOUND);
                return false;
            }
        }

        File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(md5));
        if (cacheFile.exists()) {
            try {
                // parse handles its own exceptions, so this catch sees only failures to open the
                // file, and a parse error still returns true.
                parse(new FileInputStream(cacheFile));
                return true;
            } catch (Exception e) {
                e.getMessage();
                handleError(HttpURLConnection.HTTP_NOT_FOUND);
                return false;
            }
        }

        // check the asset bundle
        if(bundledFileExists(getLastModified())) {
            try {
                loadFromResource();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                handleError(HttpURLConnection.HTTP_NOT_FOUND);
                return false;
            }
        }

        handleError(HttpURLConnection.HTTP_NOT_FOUND);
        return false;
    }

    /**
     * Throws unless overridden, so the bundled-asset branch of loadFromCache reports 404.
     */
    public void loadFromResource() throws Exception {
        throw new Exception("No implementation for loading from resource");
    }

    /**
     * Parses the resource on a new thread and returns at once; a null context does nothing.
     */
    public void loadFromResource(final Context context, final int resId) {
        if (context == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = context.getResources().openRawResource(resId);
                parse(inputStream);

            }
        }).start();
    }

    /**
     * Same as the threaded version but parses on the caller's thread.
     */
    public void loadFromResourceSingleThread(final Context context, final int resId) {
        if (context == null)
            return;

        InputStream inputStream = context.getResources().openRawResource(resId);
        if(inputStream != null)
            parse(inputStream);
        else
            handleError(HttpURLConnection.HTTP_NOT_FOUND);
    }

    /**
     * Receives the object read back from the result cache in place of a parse.
     */
    public void onCachedResult(CacheResult result) {
    }

    /**
     *
     * @param httpResponseCode - {@link HttpURLConnection} possible values
     */
    public void onResponseCode(final int httpResponseCode) {
    }

    /**
     * Wraps the stream for SAX-style or DOM parsers; overriding this replaces that path.
     */
    public void parseData(InputStream inputStream) {
        InputSource is = new InputSource(inputStream);
        parseData(is);
    }

    public void parseData(InputSource is) {
        // should be implemented by subclasses
    }

    public void removeHeader(String name) {
        headersBuilder.removeAll(name);
    }

    /**
     * A null value leaves the header removed.
     */
    public void replaceHeader(String name, String value) {
        headersBuilder.removeAll(name);
        if (value != null)
            addHeader(name, value);
    }

    /**
     * Must run on an UpdateThread, as startFeed arranges, because each check casts the current
     * thread to read its cancelled flag.
     */
    public void run() {
        feedRunning = true;

        /** Main update loop */
        while (feedRunning && !Thread.interrupted() &&
                !((Feed.UpdateThread) Thread.currentThread()).cancelled) {

            // Unless background updates are allowed, loading waits while paused, while the app is
            // in background or while nobody observes, rechecking every 2.5 s.
            if (!backgroundUpdate && (paused || Feed.background || countObservers()==0)) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    if (feedRunning)
                        Thread.interrupted();
                    else
                        return;
                }
                continue;
            }

            // try and load the feed normally
            if (url != null) {
                // A failed load is retried after 1 s; continue skips clearErrorCount, so failures
                // accumulate until maxLoadErrors is reached.
                boolean successful = false;

                try {
                    successful = load();
                }
                catch (Exception e)
                {
                    e.getMessage();
                }

                if (!successful) {
                    if (incrementErrorCount() < maxLoadErrors) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            if (feedRunning)
                                Thread.interrupted();
                            else
                                return;
                        }
                        continue;
                    }

                    // After the final retry, observers get a generic exception, then the loop
                    // waits for the next interval.
                    setChanged();
                    final Exception exception = new Exception("Failed to open feed");
                    logException(exception);
                    notifyObservers(exception);
                }
            } else {
                // No URL: observers are told at once, without retries.
                setChanged();
                final Exception exception = new Exception("Failed to open feed");
                logException(exception);
                notifyObservers(exception);
            }

            // An interrupt while feedRunning stays true is cleared and the next load starts early.
            if (updateInterval > 0) {
                try {
                    Thread.sleep(updateInterval);
                } catch (InterruptedException e) {
                    if (feedRunning)
                        Thread.interrupted();
                    else
                        return;
                }
            } else {
                // A one-off load ends only its own thread: the shared flag may already belong to
                // a thread that a restart started meanwhile.
                ((Feed.UpdateThread) Thread.currentThread()).cancelled = true;
            }

            // Reached only after a full iteration, so the next interval starts with a fresh retry
            // budget.
            clearErrorCount();
        }
    }

    /**
     * When true, the loop loads even while paused, in background or without observers.
     */
    public void setBackgroundUpdate(boolean value) {
        backgroundUpdate = value;
    }

    /**
     * The shared modifiedDates store is loaded from ModifiedDates only once, by whichever feed
     * enables caching first.
     */
    public void setCache(Context context, boolean cache) {
        this.context = context;
        this.cache = cache;

        if(modifiedDates == null) {
            modifiedDates = new Preferences();
            modifiedDates.load(context, "ModifiedDates");
        }
    }

    /**
     * Turns on both the raw body cache and the serialized result cache with one flag.
     */
    public void setCacheResult(Context context, boolean cache) {
        this.context = context;
        this.cache =  cache;
        cacheResult = cache;

        if(modifiedDates == null) {
            modifiedDates = new Preferences();
            modifiedDates.load(context, "ModifiedDates");
        }
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setConnectTimeout(int seconds) {
        timeoutConnect = seconds;
    }

    /**
     * Overridable; the constructor calls it to set default Accept and Content-type headers.
     */
    public void setContentType() {
        String s = "*/*";
        addHeader("Accept", s);
        addHeader("Content-type", s);
    }

    /**
     * Sent as a Basic Authorization header only when both values are non-null.
     */
    public void setHTTPAuthorization(final String username, final String password) {
        basicAuthUsername = username;
        basicAuthPassword = password;
    }

    public void setHeader(String name, String value) {
        headersBuilder.set(name, value);
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public void setLastModified(String modified) {
        if (modifiedDates == null)
            return;

        modifiedDates.set(AppUtils.Md5(getVersionedUrl()), modified);
        modifiedDates.save();
    }

    public void setLoadTimeout(int seconds) {
        timeoutLoad = seconds;
    }

    public void setMaxLoadErrors(int maxLoadErrors) {
        this.maxLoadErrors = maxLoadErrors;
    }

    public void setPatchRequest(boolean patchRequest) {
        this.patchRequest = patchRequest;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public void setPostData(RequestBody data) {
        postData = data;
    }

    /**
     * The media type comes from this feed's Content-Type header, matched case-insensitively, so
     * set that header before calling; text/plain is used only when it is absent.
     */
    public void setPostData(String string) {
        String json = headersBuilder.get("Content-Type");

        if (json != null) {
            postData = RequestBody.create(MediaType.parse(json), string);
        } else {
            String text = "text/plain";
            postData = RequestBody.create(MediaType.parse(text), string);
        }
    }

    public void setReadTimeout(int seconds) {
        timeoutRead = seconds;
    }

    /**
     * Stored in milliseconds; 30 becomes 30000, and zero or less means a single load.
     */
    public void setUpdateInterval(int seconds) {
        this.updateInterval = seconds*1000;
    }

    /**
     * Rewrites the URL, stores it and stops any running update thread; startFeed must be called
     * again to resume loading.
     */
    public void setUrl(String url) {
        if (this.hostType != null) {
            try {
                URL u = new URL(url);
                HostInfo h = HostManager.getInstance().getHost(this.hostType);
                if (h != null) {
                    // With a host type, only the host name is swapped for the one HostManager
                    // gives; protocol, port and path with query stay, and that host's timeout in
                    // seconds becomes the read and connect timeouts.
                    URL u2 = new URL(u.getProtocol(), h.hostName, u.getPort(), u.getFile());
                    setReadTimeout(h.timeout * 1000);
                    setConnectTimeout(h.timeout * 1000);
                    url = u2.toString();
                }
            } catch (Exception e) {
                logException(e);
            }
        }
        // In runs and tests a local server stands in for the feeds' fixed hosts: the system
        // property thewave.feedBaseUrl (such as http://127.0.0.1:8080) replaces scheme, host and
        // port, and the path is kept.
        String feedBaseUrl = System.getProperty("thewave.feedBaseUrl");
        if (feedBaseUrl != null && url != null && url.startsWith("http") && !url.startsWith(feedBaseUrl)) {
            try {
                url = feedBaseUrl + new URL(url).getFile();
            } catch (Exception e) {
                logException(e);
            }
        }
        this.url = url;

        // Same shutdown as stopFeed, so the old thread exits even if a new one starts.
        UpdateThread updateThread = this.updateThread;
        if(updateThread != null) {
            feedRunning = false;
            updateThread.cancelled = true;
            this.updateThread = null;
            updateThread.interrupt();
        }
    }

    public void setUseIfModifiedSinceHeader(boolean value){
        this.useIfModifiedSinceHeader = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWriteTimeout(int seconds) {
        timeoutWrite = seconds;
    }

    /**
     * At most one update thread per feed; a daemon thread does not keep the process alive.
     */
    public synchronized void startFeed() {
        if(updateThread == null) {
            updateThread = new UpdateThread(this);
            updateThread.setDaemon(true);
            updateThread.start();
        }
    }

    /**
     * Clearing feedRunning and the thread's cancelled flag, then interrupting, ends the loop even
     * mid-sleep; nulling the field lets startFeed start a fresh thread at once.
     */
    public synchronized void stopFeed() {
        UpdateThread updateThread = this.updateThread;
        if(updateThread != null) {
            feedRunning = false;
            updateThread.cancelled = true;
            this.updateThread = null;
            updateThread.interrupt();
        }
    }

    /**
     * Carries a per-thread cancelled flag so a stopped thread exits even after a later startFeed
     * sets feedRunning true again.
     */
    public class UpdateThread extends Thread {
        public boolean cancelled = false;
        public UpdateThread(Runnable r) {
            super(r);
        }
    }

}
