/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package xj;

/**
 * The consent a user gave: getGdpr().getConsent().getEuconsent() is the TCF string.
 */
public class ConsentData {
    private final Gdpr gdpr;

    public ConsentData(Gdpr gdpr) {
        this.gdpr = gdpr;
    }

    public Gdpr getGdpr() { return gdpr; }

    public static class Gdpr {
        private final GdprConsent consent;

        public Gdpr(GdprConsent consent) { this.consent = consent; }

        public GdprConsent getConsent() { return consent; }
    }

    public static class GdprConsent {
        private final String euconsent;

        public GdprConsent(String euconsent) { this.euconsent = euconsent; }

        public String getEuconsent() { return euconsent; }
    }
}
