/*
 * Turns raw stream metadata strings into small String-to-String maps under shared keys such as
 * streamUrl and streamTitle. The three static methods take three input shapes: a string starting
 * with id:WXXX, a JSON document with a metadata-list array, and semicolon-separated key='value'
 * fields. None keeps state, and all catch their own errors. The first two return null on null or
 * unparsable input, while parseMetaData always returns a map holding whatever it parsed before an
 * error.
 */
package app.api;

import android.util.Base64;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetadataParser {
    /**
     * Only input starting with id:WXXX yields a key; any other non-null input gives an empty map.
     */
    public static HashMap<String, String> parseHLSMetaData(String data) {
        if (null != data) {
            try {
                HashMap<String, String> mMap = new HashMap<>();
                if (data.startsWith("id:WXXX")) {
                    // streamUrl is everything from the last occurrence of http to the end; if http
                    // is absent, lastIndexOf gives -1, substring throws, and the catch makes the
                    // method return null.
                    mMap.put("streamUrl", data.substring(data.lastIndexOf("http")));
                }
                return mMap;
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Only the final entry of metadata-list is read, and its metadata string is split on commas
     * into pieces.
     */
    public static HashMap<String, String> parseChromecastMetaData(String data) {
        if (null != data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("metadata-list");
                // An empty array makes the index -1, getJSONObject throws, and the method returns
                // null.
                JSONObject mJsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                String metadataString = mJsonObject.getString("metadata");
                String[] metadata = metadataString.split(",");

                HashMap<String, String> mMap = new HashMap<>();

                for (int i = 0; i < metadata.length; i++) {
                    // The value lies between the piece's first and last double quote, so
                    // title="Song" gives Song; a piece with fewer than two quotes makes substring
                    // throw, and the whole result becomes null.
                    String value = metadata[i].substring(metadata[i].indexOf('"', 0) + 1, metadata[i].lastIndexOf('"', metadata[i].length() - 1));
                    // Matching is by prefix, so a key must start its piece.
                    if (metadata[i].startsWith("url")) {
                        mMap.put("streamUrl", value);
                    } else if (metadata[i].startsWith("title")) {
                        mMap.put("streamTitle", value);
                    }
                }

                return mMap;
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fields are separated by semicolons and written as key='value', and the value is taken
     * between the field's first and last single quote. A later field overwrites an earlier one
     * with the same key.
     */
    public static HashMap<String, String> parseMetaData(String metaData) {
        HashMap<String, String> metaDataMap = new HashMap<>();

        if (null != metaData) {
            // An error here ends parsing but keeps the keys already stored, because the map is
            // returned either way.
            try {
                String[] parsedMetaData = metaData.split(";");

                for (int i = 0; i < parsedMetaData.length; i++) {
                    if (parsedMetaData[i].startsWith("StreamTitle='")) {
                        // StreamTitle='Artist - Song' gives Artist - Song; the title is stored
                        // even when it carries ad data.
                        String streamTitle = parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1));
                        metaDataMap.put("streamTitle", streamTitle);
                        // This inner try limits a bad ad-data entry to the rest of this field, and
                        // parsing goes on with the next field.
                        try {
                            if (streamTitle.startsWith("adwData=")) {
                                // Each comma-separated entry is Base64 that decodes to one
                                // key=value pair.
                                String[] mAdwDataArray = streamTitle.replace("adwData=", "").split(",");
                                for (String mAdwData : mAdwDataArray) {
                                    byte[] adwData = Base64.decode(mAdwData, Base64.DEFAULT);
                                    String adwDataStr = new String(adwData, "UTF-8");
                                    String[] adwDataKeyValue = adwDataStr.split("=");
                                    // Entries that do not split into exactly two parts on = are
                                    // skipped, and only duration and ctx are kept.
                                    if (adwDataKeyValue.length == 2) {
                                        String key = adwDataKeyValue[0];
                                        String value = adwDataKeyValue[1];

                                        if (adwDataKeyValue[0].equals("duration")) {
                                            metaDataMap.put("durationMilliseconds", adwDataKeyValue[1]);
                                        } else if (adwDataKeyValue[0].equals("ctx")) {
                                            metaDataMap.put("oblenoContext", adwDataKeyValue[1]);
                                        }
                                    }

                                    // Each entry that decodes marks the insertion as midroll,
                                    // whether or not it formed a pair.
                                    metaDataMap.put("insertionType", "midroll");
                                }
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                            ex.printStackTrace();
                        }
                    } else if (parsedMetaData[i].startsWith("StreamUrl='")) {
                        String fullStreamUrl = parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1));
                        // A URL value is kept whole and its last path segment becomes eventId: the
                        // path /shows/42 splits into an empty string, shows and 42, so eventId is
                        // 42. If the URI fails to parse, eventId is left unset and streamUrl
                        // stays.
                        if (fullStreamUrl.startsWith("http")) {
                            metaDataMap.put("streamUrl", fullStreamUrl);
                            try {
                                String[] splitStreamUrl = new URI(fullStreamUrl).getPath().split("/");
                                metaDataMap.put("eventId", splitStreamUrl[splitStreamUrl.length - 1]);
                            } catch (Exception e) {
                                //parsing failed, ignore
                            }
                        } else {
                            // A non-URL value is read as arguments separated by ampersands, and
                            // only Time= is kept, so Time=90&x=1 gives time 90.
                            String[] streamArguments = fullStreamUrl.split("&");

                            for (int j = 0; j < streamArguments.length; j++) {
                                if (streamArguments[j].startsWith("Time=")) {
                                    String argument = new String(streamArguments[j]);
                                    metaDataMap.put("time", argument.substring(argument.indexOf('=', 0) + 1));
                                }
                            }
                        }
                    } else if (parsedMetaData[i].startsWith("durationMilliseconds='")) {
                        // These explicit fields overwrite values taken from ad data earlier in the
                        // string and are overwritten by ad data that comes later.
                        metaDataMap.put("durationMilliseconds", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                    } else if (parsedMetaData[i].startsWith("insertionType='")) {
                        metaDataMap.put("insertionType", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                    } else if (parsedMetaData[i].startsWith("metadata='")) {
                        // A metadata='...' field goes to oblenoContext if it mentions that word
                        // anywhere, and to bonusSongMetadata otherwise.
                        if (parsedMetaData[i].contains("oblenoContext")) {
                            metaDataMap.put("oblenoContext", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                        } else {
                            metaDataMap.put("bonusSongMetadata", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                        }
                    } else if (parsedMetaData[i].startsWith("oblenoContext='")) {
                        metaDataMap.put("oblenoContext", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                    } else if (parsedMetaData[i].startsWith("bonusSongMetadata='")) {
                        metaDataMap.put("bonusSongMetadata", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                    } else if (parsedMetaData[i].startsWith("adId='")) {
                        metaDataMap.put("adId", parsedMetaData[i].substring(parsedMetaData[i].indexOf('\'', 0) + 1, parsedMetaData[i].lastIndexOf('\'', parsedMetaData[i].length() - 1)));
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }

        return metaDataMap;
    }
}
