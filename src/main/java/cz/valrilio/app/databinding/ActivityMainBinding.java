/*
 * Gives typed access to the views of the main activity layout that are listed as fields, so
 * callers avoid repeated lookups. Either inflate overload builds the view tree from
 * R.layout.activity_main and passes its root to bind. bind finds each child by resource id and
 * constructs the binding only when all of them are present; otherwise it throws, naming the first
 * id it could not find. getRoot returns the top-level LinearLayout that a caller puts on screen,
 * and all fields are final and set once, so a binding never changes after creation.
 */
package cz.valrilio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.valrilio.app.R;

/**
 * Instances come only from inflate or bind because the constructor is private, and each public
 * field points at a view inside the tree returned by getRoot.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Set from the view handed to bind, which casts it to LinearLayout, so a layout whose root
   * element is another view type fails with ClassCastException in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView detailInstructions;

  @NonNull
  public final TextView detailMeta;

  @NonNull
  public final LinearLayout detailPanel;

  @NonNull
  public final Button detailResultsButton;

  @NonNull
  public final TextView detailState;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final LinearLayout eventList;

  @NonNull
  public final TextView floatingLegend;

  @NonNull
  public final LinearLayout homePanel;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginPanel;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final LinearLayout messagesPanel;

  @NonNull
  public final LinearLayout messagesPreview;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final EditText password;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView status;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ImageButton topGallery;

  @NonNull
  public final LinearLayout topHome;

  @NonNull
  public final LinearLayout topProfile;

  @NonNull
  public final ImageView topProfilePhoto;

  @NonNull
  public final TextView topUser;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextView welcome;

  /**
   * Arguments follow the field order; nine of them are TextViews and several are LinearLayouts or
   * Buttons, so swapping two of the same type in the call from bind would still compile but wire a
   * field to the wrong view.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull TextView detailInstructions, @NonNull TextView detailMeta,
      @NonNull LinearLayout detailPanel, @NonNull Button detailResultsButton,
      @NonNull TextView detailState, @NonNull TextView detailTitle, @NonNull LinearLayout eventList,
      @NonNull TextView floatingLegend, @NonNull LinearLayout homePanel,
      @NonNull Button loginButton, @NonNull LinearLayout loginPanel, @NonNull Button logoutButton,
      @NonNull LinearLayout messagesPanel, @NonNull LinearLayout messagesPreview,
      @NonNull TextView pageTitle, @NonNull EditText password, @NonNull ScrollView scroll,
      @NonNull TextView status, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull LinearLayout topBar,
      @NonNull ImageButton topGallery, @NonNull LinearLayout topHome,
      @NonNull LinearLayout topProfile, @NonNull ImageView topProfilePhoto,
      @NonNull TextView topUser, @NonNull EditText username, @NonNull TextView welcome) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.detailInstructions = detailInstructions;
    this.detailMeta = detailMeta;
    this.detailPanel = detailPanel;
    this.detailResultsButton = detailResultsButton;
    this.detailState = detailState;
    this.detailTitle = detailTitle;
    this.eventList = eventList;
    this.floatingLegend = floatingLegend;
    this.homePanel = homePanel;
    this.loginButton = loginButton;
    this.loginPanel = loginPanel;
    this.logoutButton = logoutButton;
    this.messagesPanel = messagesPanel;
    this.messagesPreview = messagesPreview;
    this.pageTitle = pageTitle;
    this.password = password;
    this.scroll = scroll;
    this.status = status;
    this.swipeRefresh = swipeRefresh;
    this.topBar = topBar;
    this.topGallery = topGallery;
    this.topHome = topHome;
    this.topProfile = topProfile;
    this.topProfilePhoto = topProfilePhoto;
    this.topUser = topUser;
    this.username = username;
    this.welcome = welcome;
  }

  /**
   * Returns the same object that was passed to bind, which is the whole inflated tree and not a
   * copy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so the tree comes back detached and the caller must add
   * getRoot to a window or container itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false; with true and a null parent, the
   * addView call below throws NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because LayoutInflater returns the parent instead
    // of the new root when asked to attach, and bind needs the layout's own root. The parent is
    // still passed so the root's layout parameters can be generated for that container.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand after inflation keeps the result the same as an attached inflate while
    // root still points at the layout's root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView with ViewBindings.findChildViewById in a fixed order, one
   * id at a time. If both status and welcome were absent, the status lookup comes first, breaks
   * out with id equal to R.id.status, and the exception names status; welcome is never looked up.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // The labeled block is not a loop: each break jumps straight past it to the error path, and
    // the only way to leave normally is the return at its end.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.detailInstructions;
      TextView detailInstructions = ViewBindings.findChildViewById(rootView, id);
      if (detailInstructions == null) {
        break missingId;
      }

      id = R.id.detailMeta;
      TextView detailMeta = ViewBindings.findChildViewById(rootView, id);
      if (detailMeta == null) {
        break missingId;
      }

      id = R.id.detailPanel;
      LinearLayout detailPanel = ViewBindings.findChildViewById(rootView, id);
      if (detailPanel == null) {
        break missingId;
      }

      id = R.id.detailResultsButton;
      Button detailResultsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailResultsButton == null) {
        break missingId;
      }

      id = R.id.detailState;
      TextView detailState = ViewBindings.findChildViewById(rootView, id);
      if (detailState == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.eventList;
      LinearLayout eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      id = R.id.floatingLegend;
      TextView floatingLegend = ViewBindings.findChildViewById(rootView, id);
      if (floatingLegend == null) {
        break missingId;
      }

      id = R.id.homePanel;
      LinearLayout homePanel = ViewBindings.findChildViewById(rootView, id);
      if (homePanel == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginPanel;
      LinearLayout loginPanel = ViewBindings.findChildViewById(rootView, id);
      if (loginPanel == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.messagesPanel;
      LinearLayout messagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (messagesPanel == null) {
        break missingId;
      }

      id = R.id.messagesPreview;
      LinearLayout messagesPreview = ViewBindings.findChildViewById(rootView, id);
      if (messagesPreview == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topGallery;
      ImageButton topGallery = ViewBindings.findChildViewById(rootView, id);
      if (topGallery == null) {
        break missingId;
      }

      id = R.id.topHome;
      LinearLayout topHome = ViewBindings.findChildViewById(rootView, id);
      if (topHome == null) {
        break missingId;
      }

      id = R.id.topProfile;
      LinearLayout topProfile = ViewBindings.findChildViewById(rootView, id);
      if (topProfile == null) {
        break missingId;
      }

      id = R.id.topProfilePhoto;
      ImageView topProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (topProfilePhoto == null) {
        break missingId;
      }

      id = R.id.topUser;
      TextView topUser = ViewBindings.findChildViewById(rootView, id);
      if (topUser == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = ViewBindings.findChildViewById(rootView, id);
      if (welcome == null) {
        break missingId;
      }

      // Reached only after every lookup above returned a non-null view, which is what justifies
      // the @NonNull annotations on the fields.
      return new ActivityMainBinding((LinearLayout) rootView, backButton, detailInstructions,
          detailMeta, detailPanel, detailResultsButton, detailState, detailTitle, eventList,
          floatingLegend, homePanel, loginButton, loginPanel, logoutButton, messagesPanel,
          messagesPreview, pageTitle, password, scroll, status, swipeRefresh, topBar, topGallery,
          topHome, topProfile, topProfilePhoto, topUser, username, welcome);
    }
    // getResourceName turns the numeric id into its readable resource name, in Android's
    // package:type/entry form, so the message shows which view is missing. The local variable may
    // share the label's name because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException is used, so a caller that does not catch it fails at the
    // point of inflation rather than later when it touches a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
