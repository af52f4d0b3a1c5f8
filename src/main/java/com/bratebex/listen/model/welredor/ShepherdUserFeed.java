/*
 * Reads a user record as JSON with Gson into nested User, Profile and Miscellaneous objects, and
 * exposes accessors for age, gender, hashes and premium flags. startFeed sets or clears the
 * Authorization header from the application's current token, then hands off to the base feed.
 * parseData stores the parsed record in user and notifies observers with either the User or the
 * JsonSyntaxException. Each accessor returns 0, "" or false whenever user or the sub-object it
 * needs is null, so callers can read them at any time, and isUserInfoLoaded tells whether a record
 * is present.
 */
package com.bratebex.listen.model.welredor;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import advert.Feed;

import com.google.gson.Gson;

public class ShepherdUserFeed extends Feed {
    private static final String TAG = ShepherdUserFeed.class.getSimpleName();
    private Gson gson = new Gson();
    /**
     * Null until parseData first assigns it; a later parse that throws JsonSyntaxException leaves
     * the previous value in place.
     */
    private User user;

    private List<String> cookies = null;

    /**
     * Age arrives as a string, so it is parsed here: "34" gives 34, while "abc" makes parseInt
     * throw and the catch turns that into 0, the same result as a missing profile.
     */
    public int getAge() {
        try {
            if(user != null && user.profile != null) {
                return Integer.parseInt(user.profile.age);
            }
        } catch(Exception e) {

        }
        return 0;
    }

    public String getGender() {
        if(user != null && user.profile != null) {
            return user.profile.gender;
        }
        return "";
    }

    public String getHash() {
        if(user != null && user.miscellaneous != null) {
            return user.miscellaneous.hash;
        }
        return "";
    }

    public String getPremiumStatus() {
        if(user != null && user.miscellaneous != null) {
            return user.miscellaneous.premiumState;
        }
        return "";
    }

    public String getSaltedHash() {
        if(user != null && user.miscellaneous != null) {
            return user.miscellaneous.saltedHash;
        }
        return "";
    }


    /**
     * Only the exact, case-sensitive string "active" counts as premium; "Active", "expired" or a
     * missing value all give false.
     */
    public boolean isPremium() {
        if(user != null && user.miscellaneous != null && user.miscellaneous.premiumState != null) {
            return user.miscellaneous.premiumState.equals("active");
        }
        return false;
    }

    /**
     * Only the string "1" means the trial was used; "0", "true" or a missing value give false.
     */
    public boolean isPremiumTrialUsed() {
        if(user != null && user.miscellaneous != null && user.miscellaneous.premiumTrialUsed != null) {
            return user.miscellaneous.premiumTrialUsed.equals("1");
        }

        return false;
    }


    public boolean isUserInfoLoaded() {
        return user != null;
    }

    /**
     * setChanged must come before each notifyObservers call, or Observable skips the notification.
     * Observers receive either the User or the exception, so they must check the argument's type,
     * and they are notified once per parse on both paths.
     */
    @Override
    public void parseData(InputStream feedData) {
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(feedData));
            user = gson.fromJson(streamReader, User.class);
        } catch(JsonSyntaxException ex) {
            ex.getMessage();
            setChanged();
            notifyObservers(ex);
            return;
        }

        setChanged();
        notifyObservers(user);
    }

    /**
     * The token is read again on every start, so a user who logged out since the last run gets no
     * Authorization header instead of a stale one. The raw token is used as the header value with
     * no prefix added here.
     */
    @Override
    public void startFeed() {
        String loggedInJwtToken = ListenMainApplication.getInstance().getAuthorizationToken();
        if(loggedInJwtToken != null) {
            replaceHeader("Authorization", loggedInJwtToken);
        } else {
            removeHeader("Authorization");
        }

        super.startFeed();
    }


    /**
     * Field names must match the JSON keys for Gson to fill them; any key absent from the JSON
     * leaves its field null.
     */
    public class Profile {
        public String id;
        public String email;
        public String firstName;
        public String gender;
        public String genderOther;
        public String age;

        private Profile() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Profile{");
            sb.append("id='").append(id).append('\'');
            sb.append(", email='").append(email).append('\'');
            sb.append(", firstName='").append(firstName).append('\'');
            sb.append(", gender='").append(gender).append('\'');
            sb.append(", genderOther='").append(genderOther).append('\'');
            sb.append(", age='").append(age).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public class Contact {
        public String mobile;
        public String phone;
        public String email;

        private Contact() {}
    }

    public class Address {
        public String address;
        public String address2;
        public String town;
        public String postcode;

        private Address() {}
    }

    public class Miscellaneous {
        public String premiumTrialUsed;
        public String premiumState;
        public String hash;
        public String saltedHash;

        private Miscellaneous() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Miscellaneous{");
            sb.append("premiumTrialUsed='").append(premiumTrialUsed).append('\'');
            sb.append("premiumState='").append(premiumState).append('\'');
            sb.append("hash='").append(hash).append('\'');
            sb.append("saltedHash='").append(saltedHash).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * status, code and message sit beside profile and miscellaneous; the accessors above read only
     * the latter two.
     */
    public class User {
        public String status;
        public int code;
        public String message;
        public Profile profile;
        public Miscellaneous miscellaneous;

        private User() {}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("User{");
            sb.append("status='").append(status).append('\'');
            sb.append(", code=").append(code);
            sb.append(", message='").append(message).append('\'');
            sb.append(", profile=").append(profile);
            sb.append(", miscellaneous=").append(miscellaneous);
            sb.append('}');
            return sb.toString();
        }
    }

}
