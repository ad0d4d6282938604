/*
 * Gives typed access to the views of the fragment_full_details layout: a progress bar, a clock, a
 * now-playing view and a frame for rows. Both inflate overloads build the layout and then call
 * bind, and callers that already hold an inflated view call bind directly. bind finds each
 * required child by id in a fixed order and fails on the first one it cannot find. The constructor
 * is private and only bind calls it, so a binding exists only when all four children were found.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;
import org.daldano.androidtv.ui.ClockUserView;
import org.daldano.androidtv.ui.NowPlayingView;

public final class FragmentFullDetailsBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, cast from the view passed to bind; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar detailsLoading;

  @NonNull
  public final ClockUserView fdClock;

  @NonNull
  public final NowPlayingView npBug;

  @NonNull
  public final FrameLayout rowsFragment;

  /**
   * Only stores references. Every argument has already been checked as non-null by bind.
   */
  private FragmentFullDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar detailsLoading, @NonNull ClockUserView fdClock,
      @NonNull NowPlayingView npBug, @NonNull FrameLayout rowsFragment) {
    this.rootView = rootView;
    this.detailsLoading = detailsLoading;
    this.fdClock = fdClock;
    this.npBug = npBug;
    this.rowsFragment = rowsFragment;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params for the layout's root, so
    // the root's XML layout attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params.
    // Attaching happens on the next step and needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_full_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // The lookups run in field order. For example, if only fdClock is missing, id still holds
      // R.id.fdClock when the block is left, and that is the id the exception names.
      id = R.id.details_loading;
      ProgressBar detailsLoading = ViewBindings.findChildViewById(rootView, id);
      if (detailsLoading == null) {
        break missingId;
      }

      id = R.id.fdClock;
      ClockUserView fdClock = ViewBindings.findChildViewById(rootView, id);
      if (fdClock == null) {
        break missingId;
      }

      id = R.id.npBug;
      NowPlayingView npBug = ViewBindings.findChildViewById(rootView, id);
      if (npBug == null) {
        break missingId;
      }

      id = R.id.rowsFragment;
      FrameLayout rowsFragment = ViewBindings.findChildViewById(rootView, id);
      if (rowsFragment == null) {
        break missingId;
      }

      // Throws ClassCastException instead if the layout's root is not a RelativeLayout.
      return new FragmentFullDetailsBinding((RelativeLayout) rootView, detailsLoading, fdClock, npBug,
          rowsFragment);
    }
    // getResourceName turns the numeric id into its full "package:id/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
