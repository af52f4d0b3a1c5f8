/*
 * Callback that receives a SizeInfo; ChannelStreamHolder calls it with the latest transfer
 * progress.
 */
package wearable.impl;

public interface SizeListener {
    void onSizeChanged(SizeInfo sizeInfo);
}
