package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holds when the user's area classification (acorn code) is one of the given codes.
 */
public class CvcqlAcornCode implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("codes")
    public List<String> codes;

    public List<String> getCodes() {
        return codes;
    }

    @Override
    public String toString() {
        return "CvcqlAcornCode{codes=" + codes + '}';
    }
}
