/*
 * Binds the account screen's views onto AccountFragment fields and routes clicks on three
 * selection rows to the fragment's handler methods. The constructor looks up every view under the
 * given root, so that root must already hold the inflated layout. A missing id or a wrong view
 * type stops binding with an exception whose message uses the quoted field or method text. unbind
 * reverses the work once: it clears the fragment's fields and detaches the three listeners, and a
 * second call throws.
 */
package com.calnovo.videoconference.contract.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.calnovo.videoconference.R;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private AccountFragment target;

  /**
   * Held only so unbind can remove the click listener installed on the audio-code selection view.
   */
  private View viewAudioCode;

  /**
   * Held only so unbind can remove the click listener installed on the video-code selection view.
   */
  private View viewVideoCode;

  /**
   * Held only so unbind can remove the click listener installed on the SIP account selection view.
   */
  private View viewSipAccount;

  @UiThread
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup searches under source by id and casts to the given class; the quoted text is
    // used only in the error raised when the id is absent or the type differs.
    target.account_left_menu_list = Utils.findRequiredViewAsType(source, R.id.account_left_menu_list, "field 'account_left_menu_list'", LinearLayout.class);
    target.account_tv_multi_selection_sip_account = Utils.findRequiredViewAsType(source, R.id.account_tv_multi_selection_sip_account, "field 'account_tv_multi_selection_sip_account'", TextView.class);
    target.account_et_alias = Utils.findRequiredViewAsType(source, R.id.account_et_alias, "field 'account_et_alias'", EditText.class);
    target.account_et_username = Utils.findRequiredViewAsType(source, R.id.account_et_username, "field 'account_et_username'", EditText.class);
    target.account_et_password = Utils.findRequiredViewAsType(source, R.id.account_et_password, "field 'account_et_password'", EditText.class);
    target.account_et_domain = Utils.findRequiredViewAsType(source, R.id.account_et_domain, "field 'account_et_domain'", EditText.class);
    target.account_switch_active = Utils.findRequiredViewAsType(source, R.id.account_switch_active, "field 'account_switch_active'", SwitchButton.class);
    // findRequiredView returns a plain View with no cast, so any widget type can sit behind these
    // three ids in the layout.
    target.account_root_normal = Utils.findRequiredView(source, R.id.account_root_normal, "field 'account_root_normal'");
    target.account_root_code = Utils.findRequiredView(source, R.id.account_root_code, "field 'account_root_code'");
    target.account_root_call = Utils.findRequiredView(source, R.id.account_root_call, "field 'account_root_call'");
    target.account_switch_save = Utils.findRequiredViewAsType(source, R.id.account_switch_save, "field 'account_switch_save'", SwitchButton.class);
    target.account_switch_delete = Utils.findRequiredViewAsType(source, R.id.account_switch_delete, "field 'account_switch_delete'", SwitchButton.class);
    target.account_switch_auto_answer_call = Utils.findRequiredViewAsType(source, R.id.account_switch_auto_answer_call, "field 'account_switch_auto_answer_call'", SwitchButton.class);
    target.account_tv_multi_selection_audio_code = Utils.findRequiredViewAsType(source, R.id.account_tv_multi_selection_audio_code, "field 'account_tv_multi_selection_audio_code'", TextView.class);
    target.account_tv_multi_selection_video_code = Utils.findRequiredViewAsType(source, R.id.account_tv_multi_selection_video_code, "field 'account_tv_multi_selection_video_code'", TextView.class);
    // The clickable views are not stored on the fragment; they are kept in this binding so unbind
    // can reach them.
    view = Utils.findRequiredView(source, R.id.account_root_multi_selection_audio_code, "method 'onAudioCodeClick'");
    viewAudioCode = view;
    // The debouncing listener ignores a click that arrives before the previous accepted click's
    // posted reset has run, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is ignored because the fragment's handler takes no arguments.
        target.onAudioCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_root_multi_selection_video_code, "method 'onVideoCodeClick'");
    viewVideoCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_root_multi_selection_sip_account, "method 'onSelectSIPAccount'");
    viewSipAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSIPAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    // A null target means unbind already ran, and throwing here makes a repeated call visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    // Dropping these references stops the fragment from holding its old views once the layout is
    // discarded.
    target.account_left_menu_list = null;
    target.account_tv_multi_selection_sip_account = null;
    target.account_et_alias = null;
    target.account_et_username = null;
    target.account_et_password = null;
    target.account_et_domain = null;
    target.account_switch_active = null;
    target.account_root_normal = null;
    target.account_root_code = null;
    target.account_root_call = null;
    target.account_switch_save = null;
    target.account_switch_delete = null;
    target.account_switch_auto_answer_call = null;
    target.account_tv_multi_selection_audio_code = null;
    target.account_tv_multi_selection_video_code = null;

    // Each listener is removed before its reference is dropped; otherwise the view would still
    // call into the fragment.
    viewAudioCode.setOnClickListener(null);
    viewAudioCode = null;
    viewVideoCode.setOnClickListener(null);
    viewVideoCode = null;
    viewSipAccount.setOnClickListener(null);
    viewSipAccount = null;
  }
}
