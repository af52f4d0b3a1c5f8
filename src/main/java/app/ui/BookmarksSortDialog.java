/*
 * Shows a bottom sheet with a title and three tappable sort options, each reporting a Sort value
 * to one registered listener. The labels and the listener must be set through the setters before
 * the sheet's view is created, because onCreateView copies the fields into the views only once; a
 * setter called afterwards leaves an existing view unchanged. Each option closes the sheet first
 * and then forwards its Sort constant.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BookmarksSortDialog extends BottomSheetDialogFragment {

    /**
     * The label fields start null and stay null unless the matching setter runs before
     * onCreateView builds the view.
     */
    public String title = null;
    public String addedText = null;
    public String publishedText = null;
    public String expiryText = null;
    public View rootView;
    public SortListener bookmarksSortDialogListener;
    /**
     * dismiss runs before the callback, so the listener reacts to ADDED while the sheet is already
     * closing.
     */
    public View.OnClickListener onAddedButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            bookmarksSortDialogListener.onSortClick(Sort.ADDED);
        }
    };

    public View.OnClickListener onPublishedButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            bookmarksSortDialogListener.onSortClick(Sort.PUBLISHED);
        }
    };

    /**
     * Same order as the other options: close the sheet, then report EXPIRY.
     */
    public View.OnClickListener onExpiryButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            bookmarksSortDialogListener.onSortClick(Sort.EXPIRY);
        }
    };

    /**
     * Called once per tap with the single chosen Sort value.
     */
    public interface SortListener {
        void onSortClick(Sort sort);
    }

    /**
     * Returns a dialog with no arguments Bundle; all configuration goes through the public
     * setters.
     */
    public static BookmarksSortDialog newInstance() {
        return new BookmarksSortDialog();
    }

    public BookmarksSortDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes.fragment_bookmarks_sort, container, false);

        // Each of the four text views gets its text from a field that was set before the view
        // existed.
        TextView txtTitle = (TextView) rootView.findViewById(IdRes.txtTitle);
        txtTitle.setText(title);

        TextView addedButton = (TextView) rootView.findViewById(IdRes.txtAdded);
        addedButton.setText(addedText);
        addedButton.setOnClickListener(onAddedButtonListener);

        TextView publishedButton = (TextView) rootView.findViewById(IdRes.txtPublished);
        publishedButton.setText(publishedText);
        publishedButton.setOnClickListener(onPublishedButtonListener);

        TextView expiryButton = (TextView) rootView.findViewById(IdRes.txtExpiry);
        expiryButton.setText(expiryText);
        expiryButton.setOnClickListener(onExpiryButtonListener);

        return rootView;
    }

    /**
     * Set this before any option can be tapped, since every click listener calls through this
     * field.
     */
    public void setBookmarksSortDialogListener(SortListener bookmarksSortDialogListener) {
        this.bookmarksSortDialogListener = bookmarksSortDialogListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdded(String addedText) {
        this.addedText = addedText;
    }

    public void setPublished(String publishedText) {
        this.publishedText = publishedText;
    }

    public void setExpiry(String expiryText) {
        this.expiryText = expiryText;
    }
}
