/*
 * Gson model of one promo-block image, tagged with a type and url.
 */
package com.bratebex.listen.model;

public class BlockImageItem
{
    public String type;
    public String url;

    @Override
    public String toString()
    {
        return "BlockImageItem{" + "type='" + type + '\'' + ", url='" + url + '\'' + '}';
    }
}
