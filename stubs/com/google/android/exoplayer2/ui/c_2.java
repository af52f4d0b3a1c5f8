// Stand-in for ExoPlayer UI's styled player control view under the obfuscated name that the
// app's shared click listeners cast to (no served build has it with these members): the fields,
// settings adapters and view holders those listeners read, with the settings popup's behaviour.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends FrameLayout {

    /** Listener told when the full-screen button toggles. */
    public interface OnFullScreenModeChangedListener {
        void onFullScreenModeChanged(boolean isFullScreen);
    }

    /** The settings menu's adapter: row texts and the selected row. */
    public static class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public String[] e = new String[2];

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return e.length;
        }
    }

    /** The playback speed submenu's adapter: its texts and the selected index. */
    public static class i_2 extends SettingsAdapter {
        public String[] d;
        public int e;
    }

    /** The text track adapter; d holds the renderer indices it covers. */
    public class b_2 {
        public final c_2 this$0$ = c_2.this;
        public List<Integer> d = new ArrayList<>();
    }

    /** The audio track adapter; d holds the renderer indices it covers. */
    public class j_2 {
        public final c_2 this$0$ = c_2.this;
        public List<Integer> d = new ArrayList<>();
    }

    /** A row of the settings menu. */
    public class f_2 extends RecyclerView.ViewHolder {
        public final c_2 this$0 = c_2.this;

        public f_2(View itemView) {
            super(itemView);
        }
    }

    /** A row of the playback speed submenu. */
    public class h_2 extends RecyclerView.ViewHolder {
        public final c_2 this$0 = c_2.this;

        public h_2(View itemView) {
            super(itemView);
        }
    }

    public OnFullScreenModeChangedListener S;
    public ImageView D0;
    public boolean T;
    public Drawable K;
    public Drawable L;
    public String M;
    public String N;
    public DefaultTrackSelector y0;
    public SettingsAdapter p0 = new SettingsAdapter();
    public PopupWindow r0 = new PopupWindow();
    public i_2 q0 = new i_2();
    public String[] s0 = new String[0];
    public int v0;
    public int n0;
    public SettingsAdapter A0 = new SettingsAdapter();
    public final RecyclerView settingsView;

    public c_2(Context context) {
        super(context);
        settingsView = new RecyclerView(context);
    }

    /** Shows the given adapter's rows in the settings popup. */
    public void d(RecyclerView.Adapter<?> adapter) {
        settingsView.setAdapter(adapter);
        r0.setContentView(settingsView);
        r0.showAsDropDown(this);
    }

    /** A playback speed row was picked: records it and closes the popup. */
    public static void a(c_2 view, int position) {
        view.q0.e = position;
        view.r0.dismiss();
    }
}
