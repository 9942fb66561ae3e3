/*
 * Binds the views and click handlers of ProvideMailFragment for ButterKnife. The constructor looks
 * up each view by id in the inflated layout, assigns it to the matching fragment field, and
 * attaches debounced listeners to the edit and search buttons. ButterKnife.bind in the fragment's
 * onViewCreated creates this binding. unbind reverses the work by nulling every field and removing
 * both listeners, and it may run only once.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import software.talrolor.hackerdefenser.R;

public class ProvideMailFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as released.
   */
  private ProvideMailFragment target;

  /**
   * The edit and search views are kept here so that unbind can detach their listeners after the
   * fragment's fields are nulled.
   */
  private View ibEditView;

  private View searchView;

  @UiThread
  public ProvideMailFragment_ViewBinding(final ProvideMailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.addMail = Utils.findRequiredViewAsType(source, R.id.section_add, "field 'addMail'", LinearLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'email'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_results, "field 'recyclerView'", RecyclerView.class);
    target.recyclerViewSocial = Utils.findRequiredViewAsType(source, R.id.rv_social, "field 'recyclerViewSocial'", RecyclerView.class);
    target.linearSocial = Utils.findRequiredViewAsType(source, R.id.linear_social, "field 'linearSocial'", LinearLayout.class);
    target.txtSocialHeader = Utils.findRequiredViewAsType(source, R.id.txt_social_header, "field 'txtSocialHeader'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'emptyView'", LinearLayout.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'txtDesc'", TextView.class);
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'txtDate'", TextView.class);
    target.progressOverlay = Utils.findRequiredViewAsType(source, R.id.progress_overlay, "field 'progressOverlay'", FrameLayout.class);
    View view;
    // One lookup serves both the field and the click handler, and the description names both uses
    // for the error raised when the view is missing.
    ibEditView = view = Utils.findRequiredView(source, R.id.ib_edit, "field 'ib_edit' and method 'setOnClickEdit'");
    target.ib_edit = Utils.castView(view, R.id.ib_edit, "field 'ib_edit'", ImageButton.class);
    // The debouncing listener ignores rapid repeat clicks, so a double tap calls setOnClickEdit
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClickEdit();
      }
    });
    View view1;
    searchView = view1 = Utils.findRequiredView(source, R.id.section_add_search, "field 'search' and method 'onClickSearch'");
    target.search = Utils.castView(view1, R.id.section_add_search, "field 'search'", Button.class);
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    target.sectionAddEdit = Utils.findRequiredViewAsType(source, R.id.section_add_edit, "field 'sectionAddEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProvideMailFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addMail = null;
    target.email = null;
    target.recyclerView = null;
    target.recyclerViewSocial = null;
    target.linearSocial = null;
    target.txtSocialHeader = null;
    target.emptyView = null;
    target.txtDesc = null;
    target.txtDate = null;
    target.progressOverlay = null;
    target.ib_edit = null;
    target.search = null;
    target.sectionAddEdit = null;

    // Removing the listeners stops the views from holding the anonymous classes that reference the
    // fragment.
    ibEditView.setOnClickListener(null);
    ibEditView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
