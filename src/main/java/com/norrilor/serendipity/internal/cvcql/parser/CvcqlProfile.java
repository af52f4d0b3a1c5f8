/*
 * Gson-mapped profile body that pairs the object under "metadata" with the CvcqlQuery under
 * "query". CvcqlProfileParent wraps it under a "profile" key.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CvcqlProfile implements Serializable {
  private static final long serialVersionUID = -8173849365154648279L;
  @SerializedName("metadata") public CvcqlMetadata metadata;
  @SerializedName("query") public CvcqlQuery query;

  public CvcqlProfile() {

  }

  public CvcqlMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(CvcqlMetadata metadata) {
    this.metadata = metadata;
  }

  public CvcqlQuery getQuery() {
    return query;
  }

  public void setQuery(CvcqlQuery query) {
    this.query = query;
  }

  @Override public String toString() {
    // Delegates to the nested objects' toString, so a block missing from the JSON prints as null.
    return "CvcqlProfile{" + "metadata=" + metadata + ", query=" + query + '}';
  }
}
