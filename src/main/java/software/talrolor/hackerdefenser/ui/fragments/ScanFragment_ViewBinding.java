/*
 * Wires ScanFragment's annotated fields and its search click handler to views in an inflated
 * layout, and undoes that wiring on unbind. The constructor looks up each view by id in the given
 * root, casts it to the field's type and assigns it to the fragment. ButterKnife.bind in the
 * fragment's onViewCreated supplies that root view. unbind clears every field and the button
 * listener, and it can run only once.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import software.talrolor.hackerdefenser.R;

public class ScanFragment_ViewBinding implements Unbinder {
  private ScanFragment target;

  /**
   * Kept so unbind can detach the listener from the same button it was set on.
   */
  private View searchButtonView;

  @UiThread
  public ScanFragment_ViewBinding(final ScanFragment target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'searchButton' and method 'onClickSearch'");
    target.searchButton = Utils.castView(view, R.id.btn_search, "field 'searchButton'", Button.class);
    searchButtonView = view;
    // Routes taps to onClickSearch through ButterKnife's debouncing listener, which filters rapid
    // repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    target.partialLoaded = Utils.findRequiredViewAsType(source, R.id.root_partial_loaded, "field 'partialLoaded'", ConstraintLayout.class);
    target.emailPartial = Utils.findRequiredViewAsType(source, R.id.tv_desc_partial, "field 'emailPartial'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'description'", TextView.class);
    target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
    target.privacyPartial = Utils.findRequiredViewAsType(source, R.id.privacy_partial, "field 'privacyPartial'", TextView.class);
    target.rootScan = Utils.findRequiredViewAsType(source, R.id.root_scan, "field 'rootScan'", ConstraintLayout.class);
    target.protection = Utils.findRequiredViewAsType(source, R.id.protection, "field 'protection'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.searchButton = null;
    target.partialLoaded = null;
    target.emailPartial = null;
    target.description = null;
    target.privacy = null;
    target.privacyPartial = null;
    target.rootScan = null;
    target.protection = null;

    // Removing the listener drops the button's reference back to the fragment.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
