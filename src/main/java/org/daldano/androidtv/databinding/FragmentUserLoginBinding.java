/*
 * Gives typed access to the views of the fragment_user_login layout: fourteen public view fields
 * plus the root. Both inflate overloads build the hierarchy and then call bind, which finds each
 * child by id in declaration order and throws as soon as one is absent. Callers therefore get
 * either a binding with every field set or an exception. loginRoot is not looked up: bind assigns
 * the root view itself to it, so rootView and loginRoot always point to the same ConstraintLayout.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;
import org.daldano.androidtv.ui.AsyncImageView;

public final class FragmentUserLoginBinding implements ViewBinding {
  /**
   * Same object as loginRoot; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final Button cancel;

  /**
   * A ConstraintLayout guideline, so it can only be positioned through its layout params.
   */
  @NonNull
  public final Guideline center;

  @NonNull
  public final ImageView cinematicScrim;

  @NonNull
  public final TextView heroStatement;

  @NonNull
  public final FragmentContainerView loginMethod;

  /**
   * Filled with the root view instead of a searched child, so changing it changes rootView too.
   */
  @NonNull
  public final ConstraintLayout loginRoot;

  @NonNull
  public final AsyncImageView onboardingArtwork;

  @NonNull
  public final AsyncImageView onboardingLogo;

  /**
   * A media3 PlayerView. The binding only holds the reference; attaching a player is left to
   * whoever uses the binding.
   */
  @NonNull
  public final PlayerView onboardingTrailer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button useCredentials;

  @NonNull
  public final Button useQuickconnect;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private FragmentUserLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actions, @NonNull Button cancel, @NonNull Guideline center,
      @NonNull ImageView cinematicScrim, @NonNull TextView heroStatement,
      @NonNull FragmentContainerView loginMethod, @NonNull ConstraintLayout loginRoot,
      @NonNull AsyncImageView onboardingArtwork, @NonNull AsyncImageView onboardingLogo,
      @NonNull PlayerView onboardingTrailer, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull Button useCredentials, @NonNull Button useQuickconnect) {
    this.rootView = rootView;
    this.actions = actions;
    this.cancel = cancel;
    this.center = center;
    this.cinematicScrim = cinematicScrim;
    this.heroStatement = heroStatement;
    this.loginMethod = loginMethod;
    this.loginRoot = loginRoot;
    this.onboardingArtwork = onboardingArtwork;
    this.onboardingLogo = onboardingLogo;
    this.onboardingTrailer = onboardingTrailer;
    this.subtitle = subtitle;
    this.title = title;
    this.useCredentials = useCredentials;
    this.useQuickconnect = useQuickconnect;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the layout's root gets no layout params from a parent
    // until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when asked, then adds the view itself, so bind always
    // receives the new root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // Each step sets id before the lookup. When a lookup returns null, id names exactly that
      // view for the error below.
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.center;
      Guideline center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.cinematic_scrim;
      ImageView cinematicScrim = ViewBindings.findChildViewById(rootView, id);
      if (cinematicScrim == null) {
        break missingId;
      }

      id = R.id.hero_statement;
      TextView heroStatement = ViewBindings.findChildViewById(rootView, id);
      if (heroStatement == null) {
        break missingId;
      }

      id = R.id.login_method;
      FragmentContainerView loginMethod = ViewBindings.findChildViewById(rootView, id);
      if (loginMethod == null) {
        break missingId;
      }

      // Cast directly, because findChildViewById only searches the root's children and never
      // matches the root itself. id is not changed here, so a wrong root type surfaces as
      // ClassCastException, not as a missing-view error.
      ConstraintLayout loginRoot = (ConstraintLayout) rootView;

      // The lookups resume after the root cast. onboardingArtwork is therefore checked only after
      // loginMethod was found.
      id = R.id.onboarding_artwork;
      AsyncImageView onboardingArtwork = ViewBindings.findChildViewById(rootView, id);
      if (onboardingArtwork == null) {
        break missingId;
      }

      id = R.id.onboarding_logo;
      AsyncImageView onboardingLogo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLogo == null) {
        break missingId;
      }

      id = R.id.onboarding_trailer;
      PlayerView onboardingTrailer = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTrailer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.use_credentials;
      Button useCredentials = ViewBindings.findChildViewById(rootView, id);
      if (useCredentials == null) {
        break missingId;
      }

      id = R.id.use_quickconnect;
      Button useQuickconnect = ViewBindings.findChildViewById(rootView, id);
      if (useQuickconnect == null) {
        break missingId;
      }

      // rootView is cast once more, so the root slot and loginRoot receive the same instance.
      return new FragmentUserLoginBinding((ConstraintLayout) rootView, actions, cancel, center, cinematicScrim, heroStatement, loginMethod, loginRoot, onboardingArtwork, onboardingLogo, onboardingTrailer, subtitle, title, useCredentials, useQuickconnect);
    }
    // For example, if title alone is missing, id last held R.id.title. Its resource name is
    // appended to the message, and the exception type is NullPointerException, not an inflation
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
