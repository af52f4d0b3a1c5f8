package wearable.impl;

/** The sizes of one transfer-progress update of a channel stream. */
public final class SizeInfo {
    public final int bytesTransferred;
    public final int cumulativeTransferred;

    /**
     * Both counts are stored as given; nothing checks them against each other.
     */
    public SizeInfo(int bytesTransferred, int cumulativeTransferred) {
        this.bytesTransferred = bytesTransferred;
        this.cumulativeTransferred = cumulativeTransferred;
    }
}
