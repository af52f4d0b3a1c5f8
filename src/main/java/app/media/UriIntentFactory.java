package app.media;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

public class UriIntentFactory {

    /**
     * This returns null when the string has no scheme. Only sms and mailto get special handling;
     * every other scheme maps to a plain view intent.
     */
    public static Intent actionURI(String urlStr, String subject, String body) {

        Intent intent = null;
        Uri uri = Uri.parse(urlStr);

        String scheme = uri.getScheme();
        if ( scheme != null ) {
            if (scheme.equals("http")) {
                // Open up the url using a browser
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else if (scheme.equals("rtsp")) {
                // Open up the url using an rtsp video player
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else if (scheme.equals("tel")) {
                // Start the dialler
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else if (scheme.equals("sms")) {
                // Start the Messaging service
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // The scheme-specific part stays encoded, for example "sms:12345" gives "12345".
                intent.putExtra("address", uri.getEncodedSchemeSpecificPart());
                // setType clears the data Uri, so the intent relies on the address extra alone.
                intent.setType("vnd.android-dir/mms-sms");
            } else if (scheme.equals("mailto")) {
                // The address is everything after the first colon, including any query such as
                // "?subject=".
                String address = urlStr.substring(urlStr.indexOf(':') + 1);
                // Email - first create the intent
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                // Add the recipients
                if (address != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                }
                // Add the subject
                if (subject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                // Add the message
                if (body != null) {
                    // The body is sent as HTML-styled text rather than as a plain string.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                }
            } else {
                // Any other scheme is opened with a generic view intent
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        }
        return intent;
    }
}
