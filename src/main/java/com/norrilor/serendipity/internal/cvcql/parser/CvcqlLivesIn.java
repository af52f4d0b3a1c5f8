/*
 * Value of a condition's lives_in key: a single string read from name, left null when that key is
 * absent.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlLivesIn implements Serializable {
    private static final long serialVersionUID = 7331213937855497268L;
    @SerializedName("name")
    public String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CvcqlLivesIn{" +
                "name='" + name + '\'' +
                '}';
    }
}
