/*
 * Binds NotificationsFragment's recyclerView and txtNotif fields to views in a layout, and clears
 * them again. The constructor looks up rv_results and txt_notif and fails if either is missing or
 * has the wrong type. unbind nulls both fields and may run only once; a second call throws
 * IllegalStateException.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import software.talrolor.hackerdefenser.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  @UiThread
  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_results, "field 'recyclerView'", RecyclerView.class);
    target.txtNotif = Utils.findRequiredViewAsType(source, R.id.txt_notif, "field 'txtNotif'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.txtNotif = null;
  }
}
