package playback;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * ExoPlayer's content:// data source, made for one item's DataSpec.
 */
public class ContentDataSource implements DataSource {

    /**
     * open reads the spec passed to it, which need not be this one.
     */
    public final DataSpec dataSpec;
    /**
     * Every call goes to ExoPlayer's own ContentDataSource; this class changes nothing in opening,
     * reading or closing.
     */
    public final com.google.android.exoplayer2.upstream.ContentDataSource source;

    public ContentDataSource(Context context, DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        this.source = new com.google.android.exoplayer2.upstream.ContentDataSource(context);
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        source.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        return source.open(spec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return source.read(buffer, offset, length);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return source.getUri();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
