/*
 * Adapts a DataApi.GetFdForAssetResult to the DataClient.GetFdForAssetResponse type by forwarding
 * the descriptor, stream and release calls to the wrapped result.
 */
package wearable.impl;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public final class AssetWrapper extends com.google.android.gms.wearable.DataClient.GetFdForAssetResponse {
    public final com.google.android.gms.wearable.DataApi.GetFdForAssetResult asset;

    public AssetWrapper(com.google.android.gms.wearable.DataApi.GetFdForAssetResult asset) {
        this.asset = asset;
    }

    @Override
    public final ParcelFileDescriptor getFdForAsset() {
        return this.asset.getFd();
    }

    @Override
    public final InputStream getInputStream() {
        return this.asset.getInputStream();
    }

    @Override
    public final void release() {
        // Release is forwarded, so resources of the wrapped result are freed through this wrapper.
        this.asset.release();
    }
}
