/*
 * Dialog fragment that lets the user pick one subtitle track and one audio track for the cast
 * media, and reports the choice to the cast manager's listeners. onCreate restores the MediaInfo
 * from the arguments bundle and takes a snapshot of the active track IDs. onCreateDialog sorts the
 * tracks by type into subtitle, audio and other lists, preselects the rows whose IDs are active,
 * and builds two tabs backed by TrackListAdapter. The OK button collects the chosen tracks, plus
 * at most one other track that is still active, and notifies the listeners.
 */
package app.cast.tracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import util.Config;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

import res.Ids;
import res.Layouts;
import res.Strings;

public class TrackSelectionDialog extends DialogFragment {
	public VideoCastManager mCastManager;
	public MediaInfo mMediaInfo;
	public TrackListAdapter mSubtitleAdapter;
	public TrackListAdapter mAudioAdapter;
	public long[] mActiveTrackIds = null;
	public List<MediaTrack> mSubtitleTracks = new ArrayList<>();
	public List<MediaTrack> mAudioTracks = new ArrayList<>();
	public List<MediaTrack> mOtherTracks = new ArrayList<>();
	public int mSelectedSubTrackPos = 0;
	public int mSelectedAudioTrackPos = -1;

	/**
	 * The MediaInfo is stored as a nested bundle under "media" so it can be rebuilt when the
	 * fragment is recreated.
	 */
	public static TrackSelectionDialog newInstance(MediaInfo mediaInfo) {
		TrackSelectionDialog dialog = new TrackSelectionDialog();
		Bundle args = new Bundle();
		args.putBundle("media", Config.mediaInfoToBundle(mediaInfo));
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, which is why onDestroyView clears the
		// dismiss message.
		setRetainInstance(true);
		Bundle b = getArguments().getBundle("media");
		MediaInfo mediaInfo = Config.bundleToMediaInfo(b);
		this.mMediaInfo = mediaInfo;
		VideoCastManager instance = VideoCastManager.getInstance();
		this.mCastManager = instance;
		// These IDs are read once here and drive the preselection; the OK handler fetches fresh
		// ones for the other tracks.
		this.mActiveTrackIds = instance.getActiveTrackIds();
		List<MediaTrack> mediaTracks = this.mMediaInfo.getMediaTracks();
		// With no tracks the user gets a toast and the dialog is dismissed.
		if (mediaTracks == null || mediaTracks.isEmpty()) {
			Config.showToast(getActivity(), Strings.ccl_caption_no_tracks_available);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(Layouts.custom_tracks_dialog_layout, null);
		ListView subtitles = view.findViewById(Ids.listview1);
		ListView audio = view.findViewById(Ids.listview2);
		TextView emptySubtitles = view.findViewById(Ids.text_empty_message);
		TextView emptyAudio = view.findViewById(Ids.audio_empty_message);
		List<MediaTrack> allTracks = this.mMediaInfo.getMediaTracks();
		this.mAudioTracks.clear();
		this.mSubtitleTracks.clear();
		this.mOtherTracks.clear();
		// A synthetic "None" text row with ID -1 sits at position 0; the OK handler recognises ID
		// -1 and sends no subtitle track for it.
		this.mSubtitleTracks.add(new MediaTrack.Builder(-1L, 1).setName(getString(Strings.ccl_none)).setSubtype(2).setContentId("").build());
		// Subtitle positions start at 1 because row 0 is None; audio has no such row, so it counts
		// from 0 and its selection defaults to -1.
		int subPos = 1;
		int audPos = 0;
		// Selections are reset on every build, so positions from an earlier build never carry
		// over.
		this.mSelectedSubTrackPos = 0;
		this.mSelectedAudioTrackPos = -1;
		if (allTracks != null) {
			for (MediaTrack mediaTrack : allTracks) {
				int type = mediaTrack.getType();
				// Type 3 (video) tracks are kept aside for the OK handler; any other unknown type
				// is dropped.
				if (type != 1 && type != 2) {
					if (type == 3) {
						this.mOtherTracks.add(mediaTrack);
					}
				}
				// Every active ID is compared without breaking, so when several text tracks are
				// active the last one in list order wins; for example, with active text tracks A
				// and B the selection ends at position 2.
				if (type == 1) {
					this.mSubtitleTracks.add(mediaTrack);
					long[] jArr = this.mActiveTrackIds;
					if (jArr != null) {
						for (long j : jArr) {
							if (j == mediaTrack.getId()) {
								this.mSelectedSubTrackPos = subPos;
							}
						}
					}
					subPos++;
				} else if (type == 2) {
					this.mAudioTracks.add(mediaTrack);
					long[] jArr2 = this.mActiveTrackIds;
					if (jArr2 != null) {
						int i = 0;
						int length = jArr2.length;
						while (true) {
							if (i >= length) {
								break;
							} else if (jArr2[i] == mediaTrack.getId()) {
								this.mSelectedAudioTrackPos = audPos;
								break;
							} else {
								i++;
							}
						}
					}
					audPos++;
				}
			}
		}
		// Each adapter copies its list and starts on the preselected position.
		this.mSubtitleAdapter = new TrackListAdapter(getActivity(), Layouts.tracks_row_layout, this.mSubtitleTracks, this.mSelectedSubTrackPos);
		this.mAudioAdapter = new TrackListAdapter(getActivity(), Layouts.tracks_row_layout, this.mAudioTracks, this.mSelectedAudioTrackPos);
		subtitles.setAdapter(this.mSubtitleAdapter);
		audio.setAdapter(this.mAudioAdapter);
		TabHost tabs = view.findViewById(Ids.tabhost);
		tabs.setup();
		TabHost.TabSpec tab1 = tabs.newTabSpec("tab1");
		List<MediaTrack> list = this.mSubtitleTracks;
		// mSubtitleTracks always holds the None row, so the list branch is the one taken here.
		if (list == null || list.isEmpty()) {
			// 4 is View.INVISIBLE, which hides the view but keeps its layout space.
			subtitles.setVisibility(4);
			tab1.setContent(Ids.text_empty_message);
		} else {
			emptySubtitles.setVisibility(4);
			tab1.setContent(Ids.listview1);
		}
		tab1.setIndicator(getString(Strings.ccl_caption_subtitles));
		tabs.addTab(tab1);
		TabHost.TabSpec tab2 = tabs.newTabSpec("tab2");
		List<MediaTrack> list2 = this.mAudioTracks;
		// With no audio tracks, the audio tab shows the empty message instead of the list.
		if (list2 == null || list2.isEmpty()) {
			audio.setVisibility(4);
			tab2.setContent(Ids.audio_empty_message);
		} else {
			emptyAudio.setVisibility(4);
			tab2.setContent(Ids.listview2);
		}
		tab2.setIndicator(getString(Strings.ccl_caption_audio));
		tabs.addTab(tab2);
		builder.setView(view).setPositiveButton(getString(Strings.ccl_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The selection is built in order: the subtitle unless it is None, the audio track
				// if one is chosen, then at most one active other track.
				ArrayList<MediaTrack> tracks = new ArrayList<>();
				MediaTrack track = TrackSelectionDialog.this.mSubtitleAdapter.getSelectedTrack();
				// The subtitle position starts at 0 and clicks store only row positions, so track
				// is non-null here; ID -1 marks None.
				if (track.getId() != -1) {
					tracks.add(track);
				}
				MediaTrack track2 = TrackSelectionDialog.this.mAudioAdapter.getSelectedTrack();
				// This is null when no audio track was active and the user tapped none.
				if (track2 != null) {
					tracks.add(track2);
				}
				if (!TrackSelectionDialog.this.mOtherTracks.isEmpty()) {
					boolean found = false;
					for (MediaTrack other : TrackSelectionDialog.this.mOtherTracks) {
						// The active IDs are fetched fresh for each other track, unlike the
						// snapshot taken in onCreate.
						long[] activeTrackIds = TrackSelectionDialog.this.mCastManager.getActiveTrackIds();
						int length = activeTrackIds == null ? 0 : activeTrackIds.length;
						int i = 0;
						while (true) {
							if (i < length) {
								Long activeId = Long.valueOf(activeTrackIds[i]);
								if (other.getId() == activeId.longValue()) {
									found = true;
									tracks.add(other);
									break;
								}
								i++;
							} else {
								break;
							}
						}
						// Stops at the first other track found active, so at most one is added.
						if (found) {
							break;
						}
					}
				}
				// Listeners are notified even when the list is empty.
				TrackSelectionDialog.this.mCastManager.notifyTracksSelectedListeners(tracks);
				TrackSelectionDialog.this.getDialog().cancel();
			}
		}).setNegativeButton(Strings.ccl_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				TrackSelectionDialog.this.getDialog().cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TrackSelectionDialog.this.getDialog().cancel();
			}
		});
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps the dialog from being
		// dismissed just because its view is torn down.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
