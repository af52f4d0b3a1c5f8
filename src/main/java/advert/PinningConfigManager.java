/*
 * Single shared entry point that loads the config through PinningConfigLoader and answers two
 * kinds of query: plain string values from the config JSON, and an OkHttp CertificatePinner for a
 * URL's host. The pinner lookup walks the loaded PinningConfig list in order and uses the first
 * config that is not disabled and whose domain matches. load must therefore run first, or every
 * lookup returns null.
 */
package advert;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.CertificatePinner;

/**
 * PinningConfigManager provides management, parsing and provision
 * of settings downloaded from a config url.
 */
public class PinningConfigManager {

    public static PinningConfigManager instance;

    public PinningConfigLoader configLoader = new PinningConfigLoader();

    /**
     * Returns singleton instance
     * @return singleton instance
     */
    public static PinningConfigManager getInstance() {
        // Created on the first call; later calls return the same instance and its loader.
        if (instance == null)
            instance = new PinningConfigManager();
        return instance;
    }

    public String getAimAnalyticsAccessKey() { return configLoader.getValue("aimAnalyticsAccessKey"); }
    public String getAimAnalyticsSecretKey() { return configLoader.getValue("aimAnalyticsSecretKey"); }
    public String getConfigPassword() { return configLoader.getValue("configPassword"); }
    public String getConfigUsername() { return configLoader.getValue("configUserName"); }
    public String getValue(String key) { return configLoader.getValue(key); }

    public CertificatePinner getCertificatePinner(String urlStr) {
        CertificatePinner certificatePinner = null;

        try {
            URL url = new URL(urlStr);
            String domain = url.getHost();
            ArrayList<PinningConfig> pinningConfigs =  configLoader.getPinningConfigs();

            if (pinningConfigs.size() > 0) {
                // The first match wins, so the order of the pinningConfig array decides between
                // overlapping patterns.
                for (PinningConfig pinningConfig : pinningConfigs) {
                    if (!pinningConfig.getPinningMode().equals("disabled")) {
                        String cfgDomain = pinningConfig.getDomain();
                        // A leading * matches by suffix. For example, "*.example.com" becomes
                        // ".example.com", which matches "api.example.com" but not "example.com"; a
                        // bare "*" matches every host.
                        if (domain.equals(cfgDomain) ||
                                (cfgDomain.charAt(0) == '*' && domain.endsWith(cfgDomain.substring(1, cfgDomain.length())) )) {
                            // May still be null when the matched config has no entries; later
                            // configs are not tried.
                            certificatePinner = pinningConfig.getCertificatePinner();
                            break;
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.getMessage();
            e.printStackTrace();
        }
        catch (Exception e){
            // Any failure, including a malformed URL, leaves the result null.
            e.getMessage();
            e.printStackTrace();
        }

        return certificatePinner;
    }

    public void load(Context context, String url, int keyStore, boolean download) {
        configLoader.load(context,url, keyStore, download);
    }

    public void setHTTPAuthorization(String user, String password) {
        configLoader.setHTTPAuthorization(user, password);
    }
}
