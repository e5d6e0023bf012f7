/*
 * Copies eleven views from the activity's layout into its bound fields by id, and clears those
 * fields again on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredView and findRequiredViewAsType fail when a view is missing or has the wrong type,
 * and the quoted field text goes into that error message. unbind works once; a second call throws
 * because target is already null.
 */
package com.calnovo.videoconference.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnovo.videoconference.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view as search root covers the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.main_surface_view_local = Utils.findRequiredViewAsType(source, R.id.main_surface_view_local, "field 'main_surface_view_local'", SurfaceView.class);
    target.main_root_menu_button = Utils.findRequiredViewAsType(source, R.id.main_root_menu_button, "field 'main_root_menu_button'", LinearLayout.class);
    target.main_root_menu_fragment = Utils.findRequiredViewAsType(source, R.id.main_root_menu_fragment, "field 'main_root_menu_fragment'", FrameLayout.class);
    target.main_tv_sip_server_status = Utils.findRequiredViewAsType(source, R.id.main_tv_sip_server_status, "field 'main_tv_sip_server_status'", TextView.class);
    // Fields declared as plain View are looked up without a type check.
    target.main_root_incoming = Utils.findRequiredView(source, R.id.main_root_incoming, "field 'main_root_incoming'");
    target.main_root_incoming_cover = Utils.findRequiredView(source, R.id.main_root_incoming_cover, "field 'main_root_incoming_cover'");
    target.main_root_incoming_answer = Utils.findRequiredView(source, R.id.main_root_incoming_answer, "field 'main_root_incoming_answer'");
    target.main_root_incoming_hangup = Utils.findRequiredView(source, R.id.main_root_incoming_hangup, "field 'main_root_incoming_hangup'");
    target.main_iv_incoming_answer_image = Utils.findRequiredViewAsType(source, R.id.main_iv_incoming_answer_image, "field 'main_iv_incoming_answer_image'", ImageView.class);
    target.main_iv_incoming_hangup_image = Utils.findRequiredViewAsType(source, R.id.main_iv_incoming_hangup_image, "field 'main_iv_incoming_hangup_image'", ImageView.class);
    target.main_tv_incoming_title = Utils.findRequiredViewAsType(source, R.id.main_tv_incoming_title, "field 'main_tv_incoming_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding holds no reference to the activity afterwards.
    this.target = null;

    target.main_surface_view_local = null;
    target.main_root_menu_button = null;
    target.main_root_menu_fragment = null;
    target.main_tv_sip_server_status = null;
    target.main_root_incoming = null;
    target.main_root_incoming_cover = null;
    target.main_root_incoming_answer = null;
    target.main_root_incoming_hangup = null;
    target.main_iv_incoming_answer_image = null;
    target.main_iv_incoming_hangup_image = null;
    target.main_tv_incoming_title = null;
  }
}
