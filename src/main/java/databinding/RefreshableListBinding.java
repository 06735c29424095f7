/*
 * Wraps an inflated refreshable_list layout and holds its StatefulRecycleLayout and
 * SwipeRefreshLayout. The inflate overloads all reach the three-argument form, which inflates
 * without attaching, optionally adds the root to the parent, and calls bind. bind resolves both
 * required children in a fixed order and throws, naming the first one it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.refreshable_list. A stateful list (progress, empty and error states) under swipe-to-refresh.
 */
public final class RefreshableListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StatefulRecycleLayout statefulLayout;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  public RefreshableListBinding(@NonNull FrameLayout rootView, @NonNull StatefulRecycleLayout statefulLayout, @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.statefulLayout = statefulLayout;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing attachToParent true with a null parent ends in a NullPointerException at addView.
    // With false, the parent, when given, only serves for layout params.
    View root = inflater.inflate(R.layout.refreshable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshableListBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    // Each lookup stores its id first, and a failed lookup breaks out with that id. So a root
    // lacking stateful_layout is reported as stateful_layout even if swipe_layout is also missing.
    missingId: {
      id = R.id.stateful_layout;
      StatefulRecycleLayout statefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (statefulLayout == null) {
        break missingId;
      }
      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }
      // This is reached only when both lookups succeed, and the root must be a FrameLayout for the
      // cast.
      return new RefreshableListBinding((FrameLayout) rootView, statefulLayout, swipeLayout);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
