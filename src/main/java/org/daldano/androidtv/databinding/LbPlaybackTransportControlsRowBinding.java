/*
 * Gives typed access to the views of the lb_playback_transport_controls_row layout: the controls
 * card and docks, the time labels, an image, a seek bar, a thumbs bar and a transport row view.
 * Data flows from inflate to bind to the private constructor. inflate creates the hierarchy, bind
 * finds eleven children by id in a fixed order, and the constructor only stores them. If any child
 * is missing, bind ends with a NullPointerException that names its id, so a partly filled binding
 * is never returned.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.PlaybackTransportRowView;
import androidx.leanback.widget.SeekBar;
import androidx.leanback.widget.ThumbsBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;

public final class LbPlaybackTransportControlsRowBinding implements ViewBinding {
  /**
   * The LinearLayout at the top of the inflated row; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout controlsCard;

  @NonNull
  public final FrameLayout controlsDock;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final FrameLayout descriptionDock;

  @NonNull
  public final ImageView image;

  /**
   * Typed as the Leanback androidx.leanback.widget.SeekBar, not android.widget.SeekBar, so code
   * using this field must work with the Leanback class.
   */
  @NonNull
  public final SeekBar playbackProgress;

  @NonNull
  public final FrameLayout secondaryControlsDock;

  @NonNull
  public final TextView separateTime;

  /**
   * Leanback ThumbsBar. Like every field here, it is guaranteed non-null once the binding exists.
   */
  @NonNull
  public final ThumbsBar thumbsRow;

  @NonNull
  public final TextView totalTime;

  /**
   * Leanback PlaybackTransportRowView found as a child of the root, not the root itself.
   */
  @NonNull
  public final PlaybackTransportRowView transportRow;

  /**
   * Private; only bind constructs it, after all eleven lookups have returned non-null views.
   */
  private LbPlaybackTransportControlsRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout controlsCard, @NonNull FrameLayout controlsDock,
      @NonNull TextView currentTime, @NonNull FrameLayout descriptionDock,
      @NonNull ImageView image, @NonNull SeekBar playbackProgress,
      @NonNull FrameLayout secondaryControlsDock, @NonNull TextView separateTime,
      @NonNull ThumbsBar thumbsRow, @NonNull TextView totalTime,
      @NonNull PlaybackTransportRowView transportRow) {
    this.rootView = rootView;
    this.controlsCard = controlsCard;
    this.controlsDock = controlsDock;
    this.currentTime = currentTime;
    this.descriptionDock = descriptionDock;
    this.image = image;
    this.playbackProgress = playbackProgress;
    this.secondaryControlsDock = secondaryControlsDock;
    this.separateTime = separateTime;
    this.thumbsRow = thumbsRow;
    this.totalTime = totalTime;
    this.transportRow = transportRow;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbPlaybackTransportControlsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbPlaybackTransportControlsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and adding happens below only on request. With
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.lb_playback_transport_controls_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbPlaybackTransportControlsRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // The lookup order fixes which id is reported. If both controls_card and image are missing,
      // controls_card is reported, because its check runs first.
      id = R.id.controls_card;
      LinearLayout controlsCard = ViewBindings.findChildViewById(rootView, id);
      if (controlsCard == null) {
        break missingId;
      }

      id = R.id.controls_dock;
      FrameLayout controlsDock = ViewBindings.findChildViewById(rootView, id);
      if (controlsDock == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.description_dock;
      FrameLayout descriptionDock = ViewBindings.findChildViewById(rootView, id);
      if (descriptionDock == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.playback_progress;
      // The inferred type of findChildViewById is the Leanback SeekBar. If the view under this id
      // is a different class, the assignment fails with ClassCastException, not with the
      // missing-view error.
      SeekBar playbackProgress = ViewBindings.findChildViewById(rootView, id);
      if (playbackProgress == null) {
        break missingId;
      }

      id = R.id.secondary_controls_dock;
      FrameLayout secondaryControlsDock = ViewBindings.findChildViewById(rootView, id);
      if (secondaryControlsDock == null) {
        break missingId;
      }

      id = R.id.separate_time;
      TextView separateTime = ViewBindings.findChildViewById(rootView, id);
      if (separateTime == null) {
        break missingId;
      }

      id = R.id.thumbs_row;
      ThumbsBar thumbsRow = ViewBindings.findChildViewById(rootView, id);
      if (thumbsRow == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.transport_row;
      PlaybackTransportRowView transportRow = ViewBindings.findChildViewById(rootView, id);
      if (transportRow == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here. A layout whose root is another type fails with
      // ClassCastException.
      return new LbPlaybackTransportControlsRowBinding((LinearLayout) rootView, controlsCard,
          controlsDock, currentTime, descriptionDock, image, playbackProgress, secondaryControlsDock,
          separateTime, thumbsRow, totalTime, transportRow);
    }
    // Reached only through a break, so id is the first missing view. It is turned into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
