/*
 * Gson-mapped CVCQL query node. One object can carry combinators (an "and" list, an "or" list and
 * a single "not" over CvcqlCondition) and leaf predicates: has_visited, belongs_to, acorn_code,
 * lives_in, time_spent_consuming and subscription. Each stays null when its key is absent. The
 * and/or getters swap in a new empty list when StringUtils.isNotEmpty rejects the stored one, so
 * callers can loop without a null check.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CvcqlQuery implements Serializable {
  private static final long serialVersionUID = 799526763622072875L;
  /**
   * "and" and "or" hold lists of child conditions, while "not" holds exactly one condition.
   */
  @SerializedName("and") public List<CvcqlCondition> cvcqlAndList;
  @SerializedName("or") public List<CvcqlCondition> cvcqlOrList;
  @SerializedName("not") public CvcqlCondition cvcqlNot;
  @SerializedName("has_visited") public CvcqlHasVisited hasVisited;
  @SerializedName("belongs_to") public CvcqlBelongsTo belongsTo;
  @SerializedName("acorn_code") public CvcqlAcornCode acornCode;
  @SerializedName("lives_in") public CvcqlLivesIn livesIn;
  @SerializedName("time_spent_consuming") public CvcqlConsumption consumption;
  @SerializedName("subscription") public CvcqlSubscription subscription;

  public CvcqlQuery() {
  }

  public CvcqlAcornCode getAcornCode() {
    return acornCode;
  }

  public CvcqlBelongsTo getBelongsTo() {
    return belongsTo;
  }

  public CvcqlConsumption getConsumption() {
    return consumption;
  }

  public List<CvcqlCondition> getCvcqlAndList() {
    // When the stored list is rejected, a fresh ArrayList is returned on each call, so adding to
    // it does not change this query.
    return StringUtils.isNotEmpty(cvcqlAndList) ? cvcqlAndList : new ArrayList<CvcqlCondition>();
  }

  public CvcqlCondition getCvcqlNot() {
    return cvcqlNot;
  }

  public List<CvcqlCondition> getCvcqlOrList() {
    // Follows the same rule as getCvcqlAndList: the stored list when isNotEmpty accepts it,
    // otherwise a new empty list.
    return StringUtils.isNotEmpty(cvcqlOrList) ? cvcqlOrList : new ArrayList<CvcqlCondition>();
  }

  public CvcqlHasVisited getHasVisited() {
    return hasVisited;
  }

  public CvcqlLivesIn getLivesIn() {
    return livesIn;
  }

  public CvcqlSubscription getSubscription() {
    return subscription;
  }

  @Override public String toString() {
    // Lists rejected by isNotEmpty print as the literal "null", so an empty list and a missing one
    // look the same in logs.
    return "CvcqlQuery{"
        + "cvcqlAndList="
        + (StringUtils.isNotEmpty(cvcqlAndList) ? TextUtils.join(",", cvcqlAndList) : "null")
        + ", cvcqlOrList="
        + (StringUtils.isNotEmpty(cvcqlOrList) ? TextUtils.join(",", cvcqlOrList) : "null")
        + ", cvcqlNot="
        + cvcqlNot
        + ", hasVisited="
        + hasVisited
        + ", belongsTo="
        + belongsTo
        + ", acornCode="
        + acornCode
        + ", livesIn="
        + livesIn
        + ", consumption="
        + consumption
        + ", subscription="
        + subscription
        + '}';
  }
}
