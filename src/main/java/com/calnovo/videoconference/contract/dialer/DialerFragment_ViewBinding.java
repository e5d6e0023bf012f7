/*
 * Connects DialerFragment to its inflated layout. The constructor looks up the number field and
 * the history container by id and stores them in the fragment. It also wires the dial button to
 * onDialClick through a debouncing listener that ignores rapid repeat clicks. unbind reverses all
 * of this and may run only once per binding.
 */
package com.calnovo.videoconference.contract.dialer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnovo.videoconference.R;

public class DialerFragment_ViewBinding implements Unbinder {
  private DialerFragment target;

  /**
   * Keeps the dial button so that unbind can detach its click listener.
   */
  private View view2131427511;

  @UiThread
  public DialerFragment_ViewBinding(final DialerFragment target, View source) {
    this.target = target;

    View view;
    target.dialer_et_dial_number = Utils.findRequiredViewAsType(source, R.id.dialer_et_dial_number, "field 'dialer_et_dial_number'", EditText.class);
    target.dialer_root_call_record = Utils.findRequiredViewAsType(source, R.id.dialer_root_call_record, "field 'dialer_root_call_record'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.dialer_iv_dial, "method 'onDialClick'");
    view2131427511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialerFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialer_et_dial_number = null;
    target.dialer_root_call_record = null;

    view2131427511.setOnClickListener(null);
    view2131427511 = null;
  }
}
