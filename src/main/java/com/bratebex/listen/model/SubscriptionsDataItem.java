package com.bratebex.listen.model;

import java.util.ArrayList;

/**
 * The body of the subscriptions feed: {"data": [subscription, ...]}.
 */
public class SubscriptionsDataItem {
    public ArrayList<Subscription> data;
}
