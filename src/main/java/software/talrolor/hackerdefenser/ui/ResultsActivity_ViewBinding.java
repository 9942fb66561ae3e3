/*
 * Binds ResultsActivity's four view fields, the scanning GIF, countdown text, scanning panel and
 * email text, to their layout ids, and nulls them again on unbind. The one-argument constructor
 * searches the window's decor view.
 */
package software.talrolor.hackerdefenser.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import software.talrolor.hackerdefenser.R;

public class ResultsActivity_ViewBinding implements Unbinder {
  private ResultsActivity target;

  @UiThread
  public ResultsActivity_ViewBinding(ResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultsActivity_ViewBinding(ResultsActivity target, View source) {
    this.target = target;

    // Each view is required: ButterKnife throws if its id is missing from the layout or if the
    // view has a different type. Lookups happen in field order.
    target.scanningGif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'scanningGif'", ImageView.class);
    target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
    target.partialScanning = Utils.findRequiredViewAsType(source, R.id.partial_scanning, "field 'partialScanning'", ConstraintLayout.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultsActivity target = this.target;
    // Unbinding works only once. target is cleared before the fields, so a second call throws
    // instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanningGif = null;
    target.tvCountdown = null;
    target.partialScanning = null;
    target.tvEmail = null;
  }
}
