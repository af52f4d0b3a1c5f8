/*
 * Gson-style holder for the fields of an OAuth access token response.
 */
package com.bratebex.listen.model;

public class AmazonAccessTokenItem {
    public String access_token;
    public String refresh_token;
    public String expires_in;
    public String token_type;
}
