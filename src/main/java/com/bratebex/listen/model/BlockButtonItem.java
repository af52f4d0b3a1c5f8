/*
 * Gson model of one promo-block button with its label and target url.
 */
package com.bratebex.listen.model;

public class BlockButtonItem
{
    public String text;
    public String url;

    @Override
    public String toString()
    {
        return "BlockButtonItem{" + "text='" + text + '\'' + ", url='" + url + '\'' + '}';
    }
}
