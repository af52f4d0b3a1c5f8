/*
 * Turns one JSON pinning entry into public-key pins for a domain, and builds an OkHttp
 * CertificatePinner from the pins that have not expired. The constructor reads domain and
 * pinningMode and maps both certificate modes to "disabled". For the two public-key modes it
 * creates one PinEntry per array element: raw keys are hashed on the way in, while hashes are
 * stored as given. getCertificatePinner later checks each entry's expiry against the device clock
 * shifted by clockOffset seconds.
 */
package advert;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import android.util.Base64;

import okhttp3.CertificatePinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PinningConfig represents the pinning configuration of
 * a domain and its public key pins.
 */
public class PinningConfig {
    public String domain; //config server domain or *
    public String pinningMode;
    /**
     * Seconds added to the device clock before expiry checks. It is set only after the rest of the
     * JSON was read without a JSONException; otherwise it stays 0.
     */
    public int clockOffset = 0;
    public ArrayList<PinEntry> entries = new ArrayList<PinEntry>();
    /**
     * One pin: base64 SHA-256 text in data and an expiry instant in epoch milliseconds.
     */
    public class PinEntry {
        public String data;
        /**
         * Stays 0 when the expiration date cannot be parsed, which leaves isValid false for any
         * clock after the epoch.
         */
        public long expiresAt = 0;

        public final String sha256Hex(String str) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(str.getBytes());
                byte[] messageDigest = digest.digest();

                // Create Hex String
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++)
                    hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));

                return hexString.toString();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Returns base64 of SHA-256 over the base64-decoded key bytes, as pinned by OkHttp.
         */
        private String spkiSha256Base64(String str) {
            try {
                byte[] key = Base64.decode(str, Base64.DEFAULT);
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
                // NO_WRAP keeps the 44-character result of a 32-byte hash free of line breaks,
                // since it is appended directly after "sha256/".
                return Base64.encodeToString(hash, Base64.NO_WRAP);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        public PinEntry(JSONObject json, boolean publicKey) {
            try {
                // Expiry text must match a compact UTC pattern: eight date digits, a literal T,
                // six time digits and a literal Z. A fixed locale keeps parsing independent of
                // device settings.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.UK);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                expiresAt = sdf.parse(json.getString("expirationDate")).getTime();
                // For raw public keys the stored value is the base64 SHA-256 hash of the decoded
                // key, not the text itself.
                if (publicKey) {
                    data = spkiSha256Base64(json.getString("data"));
                }
                else {
                    data = json.getString("data");
                }
            } catch (Exception e) {
                // Failures are only printed. The caller still adds the entry, with data and
                // expiresAt left at whatever was set before the failure.
                e.printStackTrace();
            }
        }

        public String getData() {
            return data;
        }

        public boolean isValid(int clockOffset) {
            // clockOffset is in seconds. An offset of 30 moves the check 30000 ms later, so pins
            // expire 30 s sooner by device time.
            long clockTime = System.currentTimeMillis() + (clockOffset * 1000);
            // Expiry is inclusive: a shifted clock equal to expiresAt still counts as valid.
            return clockTime <= expiresAt;
        }
    }

    public PinningConfig(JSONObject jsonConfig, int clockOffset) {
        try {
            domain = jsonConfig.getString("domain");
            pinningMode = jsonConfig.getString("pinningMode");
            // Certificate modes keep no entries, and PinningConfigManager skips configs whose mode
            // is "disabled".
            if (pinningMode.equals("certificate") || pinningMode.equals("certificateHash")) {
                pinningMode = "disabled";  //we don't support cert pinning
            }
            else if (pinningMode.equals("publicKey")) {
                // A missing array makes getJSONArray throw, which also skips the clockOffset
                // assignment below.
                JSONArray jsonPublicKeys = jsonConfig.getJSONArray("publicKeys");
                if (jsonPublicKeys != null) {
                    for (int i = 0; i < jsonPublicKeys.length(); i++) {
                        PinEntry pinEntry = new PinEntry(jsonPublicKeys.getJSONObject(i), true);
                        entries.add(pinEntry);
                    }
                }
            }
            else if (pinningMode.equals("publicKeyHash")) {
                JSONArray jsonPublicKeys = jsonConfig.getJSONArray("publicKeyHashes");
                if (jsonPublicKeys != null) {
                    for (int i = 0; i < jsonPublicKeys.length(); i++) {
                        PinEntry pinEntry = new PinEntry(jsonPublicKeys.getJSONObject(i), false);
                        entries.add(pinEntry);
                    }
                }
            }
            // Any other mode string is kept unchanged and has no entries.
            this.clockOffset = clockOffset;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CertificatePinner getCertificatePinner() {
        // Returns null, not an empty pinner, when the mode produced no entries.
        if (entries == null || entries.size() <= 0)
            return null;
        CertificatePinner.Builder builder = new CertificatePinner.Builder();

        boolean valid = false;
        for (PinEntry pin : entries) {
            String hash = pin.getData();
            // Expired pins are dropped one by one; each remaining pin adds another accepted hash
            // for the same domain.
            if (pin.isValid(clockOffset)) {
                valid = true;
                builder.add(domain, "sha256/" + pin.getData());
            }
        }

        if (!valid) {  //no valid pin left: add a dummy pin so that connections to the domain fail
            builder.add(domain, "sha256/XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX=");
        }

        return builder.build();
    }

    public String getDomain() {
        return domain;
    }

    public String getPinningMode() {
        return pinningMode;
    }

}
