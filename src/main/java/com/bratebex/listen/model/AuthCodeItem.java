package com.bratebex.listen.model;

/**
 * The body of the authorization code response.
 */
public class AuthCodeItem {
    /**
     * Null until the response body sets it.
     */
    public String oAuth2AuthorizationCode;
}
