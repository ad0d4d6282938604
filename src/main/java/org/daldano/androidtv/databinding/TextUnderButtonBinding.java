/*
 * Gives typed access to the small text_under_button layout: an image button and a label inside a
 * LinearLayout. bind uses the root itself as buttonContent and looks up only the two children. As
 * a result, buttonContent and getRoot() always return the same view in any binding built through
 * inflate or bind.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;

public final class TextUnderButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same instance as rootView, not a separate child.
   */
  @NonNull
  public final LinearLayout buttonContent;

  @NonNull
  public final AppCompatImageView imageButton;

  @NonNull
  public final TextView label;

  private TextUnderButtonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonContent, @NonNull AppCompatImageView imageButton,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.buttonContent = buttonContent;
    this.imageButton = imageButton;
    this.label = label;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextUnderButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root gets no layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextUnderButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root only on request. A true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.text_under_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextUnderButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // Taken from the root by a cast, because findChildViewById scans only children. A root that
      // is not a LinearLayout throws ClassCastException here before any lookup.
      LinearLayout buttonContent = (LinearLayout) rootView;

      id = R.id.imageButton;
      AppCompatImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView is cast a second time, so the root slot and buttonContent hold one object.
      return new TextUnderButtonBinding((LinearLayout) rootView, buttonContent, imageButton, label);
    }
    // For example, if label is missing, id holds R.id.label and the message ends with that
    // resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
