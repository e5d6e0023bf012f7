/*
 * Binds CallActivity's call-screen fields to views in its layout. These include the local and
 * remote video containers, the status and name labels, the menu items, and the labels for send and
 * receive bit rate, frame rate and lost packets. The one-argument constructor searches the whole
 * window, and the two-argument one searches any given root. No listeners are attached, so unbind
 * only clears the activity's fields and marks the binding spent; calling it twice throws.
 */
package com.calnovo.videoconference.contract.call;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnovo.videoconference.R;

public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets this to null.
   */
  private CallActivity target;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the window are found; the
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(CallActivity target, View source) {
    this.target = target;

    // Each required lookup throws with a message naming the field if the id is absent or the view
    // is not of the given class, so layout and fields must stay in step.
    target.call_root_local = Utils.findRequiredViewAsType(source, R.id.call_root_local, "field 'call_root_local'", FrameLayout.class);
    target.call_root_remote = Utils.findRequiredViewAsType(source, R.id.call_root_remote, "field 'call_root_remote'", FrameLayout.class);
    target.call_tv_video_conference_status = Utils.findRequiredViewAsType(source, R.id.call_tv_video_conference_status, "field 'call_tv_video_conference_status'", TextView.class);
    // Bound as plain View with no cast, so any widget type can use these ids in the layout.
    target.call_root_menu_record_video = Utils.findRequiredView(source, R.id.call_root_menu_record_video, "field 'call_root_menu_record_video'");
    target.call_root_menu_split_screen = Utils.findRequiredView(source, R.id.call_root_menu_split_screen, "field 'call_root_menu_split_screen'");
    target.call_root_menu_pause = Utils.findRequiredView(source, R.id.call_root_menu_pause, "field 'call_root_menu_pause'");
    target.call_root_menu_hangup_call = Utils.findRequiredView(source, R.id.call_root_menu_hangup_call, "field 'call_root_menu_hangup_call'");
    target.call_root_video = Utils.findRequiredView(source, R.id.call_root_video, "field 'call_root_video'");
    target.call_iv_hangup_call = Utils.findRequiredViewAsType(source, R.id.call_iv_hangup_call, "field 'call_iv_hangup_call'", ImageView.class);
    target.call_root_top_menu = Utils.findRequiredView(source, R.id.call_root_top_menu, "field 'call_root_top_menu'");
    target.call_root_bottom_menu = Utils.findRequiredView(source, R.id.call_root_bottom_menu, "field 'call_root_bottom_menu'");
    target.call_tv_conference_name = Utils.findRequiredViewAsType(source, R.id.call_tv_conference_name, "field 'call_tv_conference_name'", TextView.class);
    target.call_tv_local_account_name = Utils.findRequiredViewAsType(source, R.id.call_tv_local_account_name, "field 'call_tv_local_account_name'", TextView.class);
    target.call_tv_remote_account_name = Utils.findRequiredViewAsType(source, R.id.call_tv_remote_account_name, "field 'call_tv_remote_account_name'", TextView.class);
    target.call_bottom_menu_video_parameter = Utils.findRequiredView(source, R.id.call_bottom_menu_video_parameter, "field 'call_bottom_menu_video_parameter'");
    target.call_iv_video_parameter = Utils.findRequiredViewAsType(source, R.id.call_iv_video_parameter, "field 'call_iv_video_parameter'", ImageView.class);
    target.call_bottom_menu_mute = Utils.findRequiredView(source, R.id.call_bottom_menu_mute, "field 'call_bottom_menu_mute'");
    target.call_iv_mute = Utils.findRequiredViewAsType(source, R.id.call_iv_mute, "field 'call_iv_mute'", ImageView.class);
    target.call_root_video_parameter = Utils.findRequiredView(source, R.id.call_root_video_parameter, "field 'call_root_video_parameter'");
    target.call_bottom_menu_volume_control = Utils.findRequiredView(source, R.id.call_bottom_menu_volume_control, "field 'call_bottom_menu_volume_control'");
    // The six labels for receive and send statistics are bound the same way as the other labels;
    // each id must exist in the layout or binding fails here.
    target.call_tv_vp_rec_bit_rate = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_rec_bit_rate, "field 'call_tv_vp_rec_bit_rate'", TextView.class);
    target.call_tv_vp_rec_lost_packet = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_rec_lost_packet, "field 'call_tv_vp_rec_lost_packet'", TextView.class);
    target.call_tv_vp_rec_frame_rate = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_rec_frame_rate, "field 'call_tv_vp_rec_frame_rate'", TextView.class);
    target.call_tv_vp_send_bit_rate = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_send_bit_rate, "field 'call_tv_vp_send_bit_rate'", TextView.class);
    target.call_tv_vp_send_frame_rate = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_send_frame_rate, "field 'call_tv_vp_send_frame_rate'", TextView.class);
    target.call_tv_vp_send_lost_packet = Utils.findRequiredViewAsType(source, R.id.call_tv_vp_send_lost_packet, "field 'call_tv_vp_send_lost_packet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallActivity target = this.target;
    // A null target means unbind already ran, and throwing makes a double unbind visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above holds for any later call.
    this.target = null;

    // After this, the activity must not use these fields: each is null until the activity is bound
    // again.
    target.call_root_local = null;
    target.call_root_remote = null;
    target.call_tv_video_conference_status = null;
    target.call_root_menu_record_video = null;
    target.call_root_menu_split_screen = null;
    target.call_root_menu_pause = null;
    target.call_root_menu_hangup_call = null;
    target.call_root_video = null;
    target.call_iv_hangup_call = null;
    target.call_root_top_menu = null;
    target.call_root_bottom_menu = null;
    target.call_tv_conference_name = null;
    target.call_tv_local_account_name = null;
    target.call_tv_remote_account_name = null;
    target.call_bottom_menu_video_parameter = null;
    target.call_iv_video_parameter = null;
    target.call_bottom_menu_mute = null;
    target.call_iv_mute = null;
    target.call_root_video_parameter = null;
    target.call_bottom_menu_volume_control = null;
    target.call_tv_vp_rec_bit_rate = null;
    target.call_tv_vp_rec_lost_packet = null;
    target.call_tv_vp_rec_frame_rate = null;
    target.call_tv_vp_send_bit_rate = null;
    target.call_tv_vp_send_frame_rate = null;
    target.call_tv_vp_send_lost_packet = null;
  }
}
