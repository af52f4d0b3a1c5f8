/*
 * Links the user's account to an Alexa skill through an OAuth authorization-code flow, and
 * re-enables the skill on start-up. getAlexaAppToAppIntent opens an authorization page that
 * carries a generated state. The redirect Uri that comes back is stored with setLink. linkAppToApp
 * checks the state, pulls out the code and, on a worker thread, runs fetchOAuthCode, then
 * exchangeAuthCode, then enableSkillWithCode, which saves a refresh token and asks for the skill
 * to be enabled. init later reuses the saved refresh token through enableSkill. Every outcome goes
 * to the single AlexaLinkListener, and all of these steps share the singleton from getInstance,
 * whose configuration comes from the global config feed.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AmazonAccessTokenItem;
import com.bratebex.listen.model.AuthCodeItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.google.gson.Gson;

/**
 * The type Alexa helper.
 */
public class AlexaHelper {

    /**
     * The constant SKILL_ENABLED.
     */
    public final static int SKILL_ENABLED = 0;
    /**
     * The constant SKILL_DISABLED.
     */
    public final static int SKILL_DISABLED = 1;

    /**
     * Starts as SKILL_DISABLED in getInstance; the methods here only ever move it to
     * SKILL_ENABLED, after the server reports the skill as enabled.
     */
    public int STATUS;
    /**
     * Lazily created singleton; getInstance creates it and fills in its configuration.
     */
    public static AlexaHelper agent;
    /**
     * Set only when getInstance first creates the helper; init and exchangeAuthCode dereference
     * app.settings through it.
     */
    public static ListenMainApplication app;
    /**
     * Single listener; callbacks run on whichever thread made the network call, which is the
     * worker thread started by linkAppToApp.
     */
    public AlexaLinkListener listener;
    /**
     * Pending redirect Uri from the authorization page; linkAppToApp clears it once it has handled
     * a non-error link.
     */
    public Uri link;

    /**
     * Configuration values read from the global config feed under the base app id; they stay null
     * until the feed is available.
     */
    public String clientId;
    public String clientSecret;
    public String skillId;
    public String redirectUri;
    public String stage;

    /**
     * Blocking network call, which linkAppToApp runs on a worker thread. It posts a form to the
     * app's authorization-code endpoint and reads back an AuthCodeItem. It then hands that item's
     * code, together with the code taken from the redirect, to exchangeAuthCode. Only IOException
     * is handled here; any other exception reaches the caller.
     */
    public static void fetchOAuthCode(AlexaHelper helper, String code){

        String authCodeUrl;
        String auth;
        // Matches the form encoding that FormBody produces.
        String ct = "application/x-www-form-urlencoded";
        AuthCodeItem authCodeItem;

        OkHttpClient client = new OkHttpClient();
        Gson converter = new Gson();
        FormBody body = new FormBody.Builder()
                .add("scope", "user:read")
                .add("client_id","amazon-alexa-rsk")
                .add("redirect_uri", helper.redirectUri)
                .build();

        authCodeUrl = ListenUrls.getAuthorizationCodeUrl();
        // The app's own authorization token is sent as the header value exactly as returned, with
        // no prefix added.
        auth = ListenMainApplication.getInstance().getAuthorizationToken();

        Request request = new Request.Builder()
                .url(authCodeUrl)
                .addHeader("Authorization", auth)
                .addHeader("Content-Type", ct)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            authCodeItem = converter.fromJson(reader, AuthCodeItem.class);

            // Argument order matters: the backend code becomes authCode, which later goes into the
            // skill request, and the redirect code becomes codeVerifier, which is sent to the
            // token endpoint.
            helper.exchangeAuthCode(authCodeItem.oAuth2AuthorizationCode, code);

        } catch (IOException e) {
            if (helper.listener != null) helper.listener.onAlexaLinkFailure(e);
            e.printStackTrace();
        }
    }

    /**
     * Get the singleton instance of this class
     *
     * @return the singleton instance of this class
     */
    public static AlexaHelper getInstance(){
        if (agent==null) {
            agent = new AlexaHelper();
            app = ListenMainApplication.getInstance();
            agent.STATUS = SKILL_DISABLED;
        }
        // Retried on every call while clientId is still null, so a call made before the feed loads
        // returns a helper with null configuration, and a later call fills it in.
        if(agent.clientId == null && app != null && app.globalConfigFeed != null) {
            agent.clientId = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "clientId");
            agent.clientSecret = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "clientSecret");
            agent.skillId = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "skillId");
            agent.redirectUri = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "redirectUri");
            agent.stage = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "stage");
        }

        return agent;
    }

    /**
     * Sends a GET (no body is set) to the skill-enablement URL with the Alexa bearer token. It
     * marks the skill enabled and reports success only when status is "ENABLED". Any other status,
     * or any error, produces no listener callback.
     */
    public final void enableSkill(String accessToken){

        // A null token means nothing can be checked, so the method returns without a callback.
        if(accessToken == null) return;

        OkHttpClient client = new OkHttpClient();
        String enableSkillUrl = ListenUrls.getEnableAlexaSkillUrl(skillId);

        Request request = new Request.Builder()
                .url(enableSkillUrl)
                .addHeader("Authorization", "Bearer "+accessToken)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            JSONObject o = new JSONObject(json);

            // getString throws JSONException if status is missing; the general catch below absorbs
            // it.
            if(o.getString("status").equals("ENABLED")){
                STATUS = SKILL_ENABLED;
                if (listener != null)listener.onAlexaLinkSuccess();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the account-link request, built from the backend authorization code and the Alexa
     * access token, to the skill-enablement URL. Each failure path reports to the listener.
     */
    public final void enableSkillWithCode(String authCode, String accessToken){

        if(accessToken == null){
            if (listener != null) listener.onAlexaLinkFailure(new RuntimeException("authCode or access token null"));
            return;
        }

        if(authCode == null){
            if (listener != null) listener.onAlexaLinkFailure(new RuntimeException("authCode or access token null"));
            return;
        }

        String enableSkillUrl;
        OkHttpClient client = new OkHttpClient();
        JSONObject requestJson = new JSONObject();
        // Body shape: {"stage": stage, "accountLinkRequest": {"redirectUri", "authCode", "type":
        // "AUTH_CODE"}}.
        try {
            requestJson.put("stage", stage);

            JSONObject accountLinkRequest = new JSONObject();
            accountLinkRequest.put("redirectUri", redirectUri);
            accountLinkRequest.put("authCode",authCode);
            accountLinkRequest.put("type","AUTH_CODE");
            requestJson.put("accountLinkRequest",accountLinkRequest);
        } catch (JSONException e) {
            if (listener != null) listener.onAlexaLinkFailure(e);
            e.printStackTrace();
            return;
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, requestJson.toString());

        enableSkillUrl = ListenUrls.getEnableAlexaSkillUrl(skillId);

        Request request = new Request.Builder()
                .url(enableSkillUrl)
                .addHeader("Authorization", "Bearer " + accessToken)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            JSONObject o = new JSONObject(json);

            // "ENABLING" also counts as success, so STATUS can become SKILL_ENABLED before
            // enabling has finished.
            if (o.getString("status").equals("ENABLED") || o.getString("status").equals("ENABLING")) {
                STATUS = SKILL_ENABLED;
                if (listener != null) listener.onAlexaLinkSuccess();
            } else {
                if (listener != null) listener.onAlexaLinkFailure(new RuntimeException("Alexa Linking Failed"));
            }

        } catch (Exception e){
            if (listener != null) listener.onAlexaLinkFailure(e);
            e.printStackTrace();
        }

    }

    /**
     * Exchanges the redirect code, held here as codeVerifier, at the access-token URL using client
     * id, secret and redirect Uri. It saves the refresh token and then enables the skill with the
     * new access token.
     */
    public final void exchangeAuthCode(String authCode, String codeVerifier){
        String tokenUrl;
        OkHttpClient client = new OkHttpClient();
        Gson converter = new Gson();

        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("grant_type", "authorization_code");
            requestJson.put("code", codeVerifier);
            requestJson.put("client_id", clientId);
            requestJson.put("client_secret", clientSecret);
            requestJson.put("redirect_uri", redirectUri);
        } catch (JSONException e) {
            if (listener != null) listener.onAlexaLinkFailure(e);
            e.printStackTrace();
            return;
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, requestJson.toString());

        tokenUrl = ListenUrls.getAmazonAccessTokenUrl();

        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(tokenUrl)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            AmazonAccessTokenItem amazonAccessTokenItem = converter.fromJson(reader, AmazonAccessTokenItem.class);

            // Saved before enabling, so init can refresh on a later start even if the enable
            // request below fails.
            app.settings.set("alexa_refresh_token", amazonAccessTokenItem.refresh_token);
            app.settings.save();

            enableSkillWithCode(authCode, amazonAccessTokenItem.access_token);

        } catch (IOException e) {
            if (listener != null) listener.onAlexaLinkFailure(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a VIEW intent for the authorization page. A new state is generated on each call, and
     * linkAppToApp later checks it with validateState.
     */
    public Intent getAlexaAppToAppIntent(final Context context){

        final String state = AlexaStateHelper.generateState();
        Intent appToAppIntent;
        PackageManager pm = context.getPackageManager();
        Boolean appInstalled;
        try {
            // Throws NameNotFoundException when the Alexa app is absent; the catch treats that as
            // not installed.
            PackageInfo pi = pm.getPackageInfo("com.amazon.dee.app", 0);
            // On API 28 and above, only versionCode values above the threshold count as installed;
            // below API 28 any installed version counts.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                appInstalled = (pi.versionCode > 866607211);
            } else {
                appInstalled = (pi != null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }
        String authUrl;
        // use the Alexa app's consent page when a suitable Alexa app is installed, else the web login
        if(appInstalled){
            // Values are concatenated without URL encoding, so clientId, stage, redirectUri and
            // state appear in the URL exactly as they are.
            authUrl = "https://alexa.amazon.com/spa/skill-account-linking-consent?"
                    +"fragment=skill-account-linking-consent"
                    +"&client_id="+clientId
                    +"&scope=alexa::skills:account_linking"
                    +"&skill_stage="+stage
                    +"&response_type=code"
                    +"&redirect_uri="+redirectUri
                    +"&state="+state;
            appToAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
        } else {
            // Web login fallback; unlike the in-app consent URL it sends no skill_stage.
            authUrl = "https://www.amazon.com/ap/oa?"
                    +"client_id="+clientId
                    +"&scope=alexa::skills:account_linking"
                    +"&response_type=code"
                    +"&redirect_uri="+redirectUri
                    +"&state="+state;
            appToAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
        }

        return appToAppIntent;
    }

    /**
     * Runs only when a refresh token is saved and the app has its own authorization token. It
     * makes blocking calls that get a fresh access token, save the rotated refresh token and check
     * the skill through enableSkill. A failure here is only printed, so the listener hears
     * onAlexaLinkLoading with no later callback.
     */
    public void init(){

        if(app.settings.contains("alexa_refresh_token") && ListenMainApplication.getInstance().getAuthorizationToken() != null) {

            if (listener != null) listener.onAlexaLinkLoading();

            String tokenUrl;
            OkHttpClient client = new OkHttpClient();
            Gson converter = new Gson();

            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("grant_type", "refresh_token");
                requestJson.put("refresh_token", app.settings.getString("alexa_refresh_token"));
                requestJson.put("client_id", clientId);
                requestJson.put("client_secret", clientSecret);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, requestJson.toString());

                tokenUrl = ListenUrls.getAmazonAccessTokenUrl();

                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/json")
                        .url(tokenUrl)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                AmazonAccessTokenItem amazonAccessTokenItem = converter.fromJson(reader, AmazonAccessTokenItem.class);

                // The token endpoint returns a new refresh token, which replaces the stored one
                // for the next start.
                app.settings.set("alexa_refresh_token", amazonAccessTokenItem.refresh_token);
                app.settings.save();

                this.enableSkill(amazonAccessTokenItem.access_token);

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Store the redirect Uri of the Alexa app-to-app authorisation, used by
     * {@link #linkAppToApp()}
     *
     * @param link the redirect Uri
     */
    public void setLink(Uri link){
        this.link = link;
    }

    /**
     * Get the stored Uri
     * @return the stored Uri
     */
    public Uri getLink(){
        return link;
    }

    /**
     * Complete the Alexa app-to-app link using the stored redirect Uri
     */
    public void linkAppToApp(){

        // A null link, or a redirect that carries an error, is ignored and left in place.
        if (link != null && !link.toString().contains("?error=")){

            if(listener != null) listener.onAlexaLinkLoading();
            // The link must contain "&state="; everything after its first occurrence is passed to
            // validateState.
            if(AlexaStateHelper.validateState(link.toString().split("&state=")[1])){

                // Example: "R?code=abc&scope=alexa%3A%3Askills%3Aaccount_linking&state=xyz", where
                // R is redirectUri, is cut to the part before "&state=". Removing "R?code=" and
                // the scope text then leaves "abc".
                final String code = link.toString()
                        .split("&state=")[0]
                        .replace(redirectUri + "?code=","")
                        .replace("&scope=alexa%3A%3Askills%3Aaccount_linking","");

                // fetchOAuthCode blocks on the network, so it runs here. This catch reports the
                // non-IO exceptions that fetchOAuthCode lets through.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlexaHelper.fetchOAuthCode(AlexaHelper.this, code);
                        } catch (Exception e) {
                            if (listener != null) listener.onAlexaLinkFailure(e);
                        }
                    }
                });

                thread.start();

            } else {
                if (listener != null) listener.onAlexaLinkFailure(new RuntimeException("Link state is not valid"));
            }
            // Cleared after both a valid and an invalid state, so the same redirect is never
            // handled twice.
            link = null;
        }
    }

    /**
     * Add a listener to the AlexaHelper notifying of an initiated, successful or failed Alexa App-to-App link
     *
     * @param listener a listener of the Alexa link event
     */
    public void setListener(AlexaLinkListener listener){
        this.listener = listener;
    }

}
