/*
 * One node of a condition tree read by Gson. A node can carry leaf tests (belongs_to, acorn_code,
 * has_visited, time_spent_consuming, subscription, lives_in) and the combinators and, or and not,
 * whose values are further CvcqlCondition nodes, so nesting of any depth is read recursively.
 * Nothing here limits a node to one key, so several fields may be set at once and callers decide
 * how to combine them.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CvcqlCondition implements Serializable {

    private static final long serialVersionUID = -1332653308531910993L;

    @SerializedName("belongs_to")
    public CvcqlBelongsTo belongsTo;

    @SerializedName("acorn_code")
    public CvcqlAcornCode acornCode;

    @SerializedName("has_visited")
    public CvcqlHasVisited hasVisited;

    @SerializedName("time_spent_consuming")
    public CvcqlConsumption consumption;

    @SerializedName("subscription")
    public CvcqlSubscription subscription;

    @SerializedName("lives_in")
    public CvcqlLivesIn livesIn;

    /**
     * Children of the and and or combinators; Gson leaves these null when the key is absent.
     */
    @SerializedName("and")
    public List<CvcqlCondition> cvcqlAndList;

    @SerializedName("or")
    public List<CvcqlCondition> cvcqlOrList;

    @SerializedName("not")
    public CvcqlCondition cvcqlNot;

    public CvcqlAcornCode getAcornCode() {
        return acornCode;
    }

    public CvcqlBelongsTo getBelongsTo() {
        return belongsTo;
    }

    public CvcqlConsumption getConsumption() {
        return consumption;
    }

    /**
     * Returns the stored list when StringUtils.isValidList accepts it, otherwise a new empty
     * ArrayList, so callers can loop without a null check; that fallback list is not kept, so
     * adding to it does not change this node.
     */
    public List<CvcqlCondition> getCvcqlAndList() {
        return StringUtils.isValidList(cvcqlAndList) ? cvcqlAndList : new ArrayList<CvcqlCondition>();
    }

    public CvcqlCondition getCvcqlNot() {
        return cvcqlNot;
    }

    public List<CvcqlCondition> getCvcqlOrList() {
        return StringUtils.isValidList(cvcqlOrList) ? cvcqlOrList : new ArrayList<CvcqlCondition>();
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

    @Override
    public String toString() {
        // Each part is rendered separately so absent fields print as null; child lists are joined
        // with commas through each child's own toString, which makes the output recurse through
        // the whole tree.
        String cvcqlHasVisited = hasVisited != null ? hasVisited.toString() : "null";
        String acornCode = this.acornCode != null ? this.acornCode.toString() : "null";
        String cvcqlBelongsTo = belongsTo != null ? belongsTo.toString() : "null";
        String cvcqlAndList = StringUtils.isValidList(this.cvcqlAndList) ? TextUtils.join(",", this.cvcqlAndList) : "null";
        String cvcqlOrList = StringUtils.isValidList(this.cvcqlOrList) ? TextUtils.join(",", this.cvcqlOrList) : "null";
        String cvcqlNot = this.cvcqlNot != null ? this.cvcqlNot.toString() : "null";
        String livesIn = this.livesIn != null ? this.livesIn.toString() : "null";
        String subscription = this.subscription != null ? this.subscription.toString() : "null";
        String consumption = this.consumption != null ? this.consumption.toString() : "null";
        return "CvcqlCondition{" +
                "belongsTo=" + cvcqlBelongsTo +
                ", acornCode=" + acornCode +
                ", livesIn=" + livesIn +
                ", cvcqlAndList=" + cvcqlAndList +
                ", cvcqlOrList=" + cvcqlOrList +
                ", cvcqlNot=" + cvcqlNot +
                ", cvcqlHasVisited=" + cvcqlHasVisited +
                ", subscription=" + subscription +
                ", consumption=" + consumption + '}';
    }
}
