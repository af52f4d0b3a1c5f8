/*
 * Dispatches a click to one of three handlers chosen by the integer type given at construction,
 * casting the untyped target to the object that handler expects. Type 0 bookmarks or updates the
 * selected item of a PageAdapter. Type 1 opens a show from search results behind an age gate. Any
 * other type acts on the target holder's enclosing object according to the holder's adapter
 * position. A target that does not match its type fails with ClassCastException on the first
 * click.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import app.ui.AudiblesFragment;
import app.ui.SearchResultsFragment;

import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;

public final class ItemClickListener implements View.OnClickListener {

    public final int type;

    public final Object target;

    public ItemClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        // The type selects which kind of target this listener handles.
        switch (this.type) {
            case 0:
                PageAdapter adapter = (PageAdapter) this.target;
                // The adapter's bookmarks flag chooses between adding a bookmark and updating
                // listening progress with 0.
                if (adapter.bookmarks) {
                    BookmarkManager.getInstance().addBookmarkAudible(adapter.selectedItem.onDemand);
                } else {
                    ListeningManager.getInstance().updateAudible(adapter.selectedItem.onDemand,0);
                }
                break;

            case 1:
                SearchResultsFragment fragment =  (SearchResultsFragment) this.target;
                // The clicked row carries its PageItem as its tag.
                PageItem item = (PageItem) view.getTag();
                // Adult-only shows need the AgeOver18 setting. Without it, the age gate is started
                // with request code 1239 and the show title, and the fragment's result handling
                // takes over from there.
                if (item.show.isAdultsOnly() && !fragment.app.settings.contains("AgeOver18")) {
                    Intent intent = new Intent(fragment.getActivity(), AgeGateActivity.class);
                    intent.putExtra("showName", item.show.getTitle());
                    fragment.startActivityForResult(intent, 1239);
                } else {
                    AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                    audiblesFragment.setAnimEnabled(false);
                    audiblesFragment.setShow(item.show);
                    // With no host, the new fragment is built but never shown.
                    if (fragment.host != null) {
                        ((MainActivity) fragment.host).addFragmentOnTopWithFade(audiblesFragment, false);
                    }
                }
                break;

            default:
                com.google.android.exoplayer2.ui.c_2.f_2 holder = (com.google.android.exoplayer2.ui.c_2.f_2) this.target;
                com.google.android.exoplayer2.ui.c_2 outer = holder.this$0;
                // Positions 0 and 1 each pick their own branch; any other value, including -1 for
                // a holder no longer bound, takes the last one.
                int position = holder.getAdapterPosition();
                if (position == 0) {
                    com.google.android.exoplayer2.ui.c_2.i_2 submenu = outer.q0;
                    submenu.d = outer.s0;
                    submenu.e = outer.v0;
                    outer.n0 = 0;
                    outer.d(submenu);
                } else if (position == 1) {
                    outer.n0 = 1;
                    outer.d(outer.A0);
                } else {
                    outer.r0.dismiss();
                }
                break;
        }
    }
}
