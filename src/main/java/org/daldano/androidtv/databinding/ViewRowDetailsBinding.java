/*
 * Gives typed access to the views of the view_row_details layout: title, tagline, genre and cast
 * text, a summary view, a main image, a button row, a main info row and three info title/value
 * pairs. inflate builds the hierarchy and calls bind. bind finds all fourteen children in
 * declaration order and creates the binding only when every lookup succeeds. The numbered pairs
 * are separate fields with no array behind them, so each one is found, stored and passed on its
 * own.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;
import org.daldano.androidtv.ui.AsyncImageView;
import org.daldano.androidtv.ui.ExpandableTextView;

public final class ViewRowDetailsBinding implements ViewBinding {
  /**
   * The RelativeLayout at the top of the layout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout fdButtonRow;

  @NonNull
  public final TextView fdCastRow;

  @NonNull
  public final TextView fdGenreRow;

  @NonNull
  public final LinearLayout fdMainInfoRow;

  /**
   * ExpandableTextView from the project's ui package, stored like the other children.
   */
  @NonNull
  public final ExpandableTextView fdSummaryText;

  @NonNull
  public final TextView fdTagline;

  @NonNull
  public final TextView fdTitle;

  @NonNull
  public final TextView infoTitle1;

  @NonNull
  public final TextView infoTitle2;

  @NonNull
  public final TextView infoTitle3;

  @NonNull
  public final TextView infoValue1;

  @NonNull
  public final TextView infoValue2;

  @NonNull
  public final TextView infoValue3;

  /**
   * AsyncImageView from the project's ui package; only the reference is held here.
   */
  @NonNull
  public final AsyncImageView mainImage;

  /**
   * Private; bind calls it only after all fourteen children were found non-null.
   */
  private ViewRowDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout fdButtonRow, @NonNull TextView fdCastRow,
      @NonNull TextView fdGenreRow, @NonNull LinearLayout fdMainInfoRow,
      @NonNull ExpandableTextView fdSummaryText, @NonNull TextView fdTagline,
      @NonNull TextView fdTitle, @NonNull TextView infoTitle1, @NonNull TextView infoTitle2,
      @NonNull TextView infoTitle3, @NonNull TextView infoValue1, @NonNull TextView infoValue2,
      @NonNull TextView infoValue3, @NonNull AsyncImageView mainImage) {
    this.rootView = rootView;
    this.fdButtonRow = fdButtonRow;
    this.fdCastRow = fdCastRow;
    this.fdGenreRow = fdGenreRow;
    this.fdMainInfoRow = fdMainInfoRow;
    this.fdSummaryText = fdSummaryText;
    this.fdTagline = fdTagline;
    this.fdTitle = fdTitle;
    this.infoTitle1 = infoTitle1;
    this.infoTitle2 = infoTitle2;
    this.infoTitle3 = infoTitle3;
    this.infoValue1 = infoValue1;
    this.infoValue2 = infoValue2;
    this.infoValue3 = infoValue3;
    this.mainImage = mainImage;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRowDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must place getRoot() into a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRowDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and adding happens below only on request. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_row_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRowDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // Each lookup sets id first, so a null result leaves the matching id for the error message.
      id = R.id.fdButtonRow;
      LinearLayout fdButtonRow = ViewBindings.findChildViewById(rootView, id);
      if (fdButtonRow == null) {
        break missingId;
      }

      id = R.id.fdCastRow;
      TextView fdCastRow = ViewBindings.findChildViewById(rootView, id);
      if (fdCastRow == null) {
        break missingId;
      }

      id = R.id.fdGenreRow;
      TextView fdGenreRow = ViewBindings.findChildViewById(rootView, id);
      if (fdGenreRow == null) {
        break missingId;
      }

      id = R.id.fdMainInfoRow;
      LinearLayout fdMainInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (fdMainInfoRow == null) {
        break missingId;
      }

      id = R.id.fdSummaryText;
      ExpandableTextView fdSummaryText = ViewBindings.findChildViewById(rootView, id);
      if (fdSummaryText == null) {
        break missingId;
      }

      id = R.id.fdTagline;
      TextView fdTagline = ViewBindings.findChildViewById(rootView, id);
      if (fdTagline == null) {
        break missingId;
      }

      id = R.id.fdTitle;
      TextView fdTitle = ViewBindings.findChildViewById(rootView, id);
      if (fdTitle == null) {
        break missingId;
      }

      // All three titles are checked before any value. If infoTitle2 and infoValue1 are both
      // missing, infoTitle2 is reported.
      id = R.id.infoTitle1;
      TextView infoTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle1 == null) {
        break missingId;
      }

      id = R.id.infoTitle2;
      TextView infoTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle2 == null) {
        break missingId;
      }

      id = R.id.infoTitle3;
      TextView infoTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle3 == null) {
        break missingId;
      }

      id = R.id.infoValue1;
      TextView infoValue1 = ViewBindings.findChildViewById(rootView, id);
      if (infoValue1 == null) {
        break missingId;
      }

      id = R.id.infoValue2;
      TextView infoValue2 = ViewBindings.findChildViewById(rootView, id);
      if (infoValue2 == null) {
        break missingId;
      }

      id = R.id.infoValue3;
      TextView infoValue3 = ViewBindings.findChildViewById(rootView, id);
      if (infoValue3 == null) {
        break missingId;
      }

      // Last lookup; mainImage is searched only after every text view was found.
      id = R.id.mainImage;
      AsyncImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout. A differently typed root throws ClassCastException, not
      // the missing-view exception.
      return new ViewRowDetailsBinding((RelativeLayout) rootView, fdButtonRow, fdCastRow, fdGenreRow,
          fdMainInfoRow, fdSummaryText, fdTagline, fdTitle, infoTitle1, infoTitle2, infoTitle3,
          infoValue1, infoValue2, infoValue3, mainImage);
    }
    // id is the first missing view; getResourceName gives its "package:id/name" form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
