/*
 * Parses a JSON object holding a data array of promo blocks and exposes the active and highlighted
 * ones for the current user. parseData replaces the stored wrapper and notifies observers with it,
 * or with the JsonSyntaxException on bad JSON. getBlocks and getHighlightedBlocks filter by status
 * and by the user's premium state into new lists on each call.
 */
package com.bratebex.listen.model;

import app.media.Logger;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import advert.Feed;

import com.google.gson.Gson;

public class BlocksFeed extends Feed
{
    public static class BlocksItem
    {
        public ArrayList<BlockItem> data;
    }

    private Gson gson = new Gson();

    private BlocksItem blocks;

    public ArrayList<BlockItem> getBlocks()
    {
        ArrayList<BlockItem> items = new ArrayList<>();

        boolean premium = ListenMainApplication.getInstance().isUserPremium();

        if (blocks != null && blocks.data != null) {
            for (BlockItem block: blocks.data) {
                // Every block must have a non-null status; blocks with other statuses are never
                // returned.
                if (block.status.equals("active")) {
                    // Premium users see premium-targeted blocks, others see non-premium-targeted
                    // ones; "all_users" blocks reach both.
                    if (premium && block.isPremiumBlock()) {
                        items.add(block);
                    }
                    else if (!premium && block.isNonPremiumBlock()) {
                        items.add(block);
                    }
                }
            }
        }

        return items;
    }

    public ArrayList<BlockItem> getHighlightedBlocks()
    {
        ArrayList<BlockItem> items = new ArrayList<>();

        boolean premium = ListenMainApplication.getInstance().isUserPremium();

        if (blocks != null && blocks.data != null) {
            for (BlockItem block: blocks.data) {
                if (block.status.equals("highlighted")) {
                    if (premium && block.isPremiumBlock()) {
                        items.add(block);
                    }
                    else if (!premium && block.isNonPremiumBlock()) {
                        items.add(block);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Ignores targeting, so this can be true while getHighlightedBlocks returns an empty list.
     */
    public boolean hasHighlightedBlocks()
    {
        if (blocks != null && blocks.data != null) {
            for (BlockItem block: blocks.data) {
                if (block.status.equals("highlighted")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void parseData(InputStream is)
    {
        Logger.d("BLO parseData()");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // On a syntax error the previous blocks value is kept, since assignment happens only
            // on success.
            blocks = gson.fromJson(reader, BlocksItem.class);
        }
        catch (JsonSyntaxException e) {
            Logger.d("BLO JsonSyntaxException: " + e.getMessage());
            setChanged();
            notifyObservers(e);
            return;
        }

        // A null parse result, such as from an empty body, is logged as zero blocks.
        Logger.d("BLO Loaded [" + (blocks != null && blocks.data != null ? blocks.data.size() : 0));

        setChanged();
        // Observers receive the wrapper, which is null when the body parsed to nothing.
        notifyObservers(blocks);
    }
}
