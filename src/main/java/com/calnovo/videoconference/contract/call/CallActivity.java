/*
 * Runs the screen of a video call that is driven by remote-control keys. On creation it fills in
 * the conference and account names, wires focus and click listeners on the bottom menu and starts
 * in picture-in-picture layout. On every resume it answers or dials through the presenter, handing
 * it the local and remote frame containers to draw into, and then arms a five-second timer that
 * hides both menus. Any key press shows the menus again and restarts that timer. The presenter
 * calls back into setStatusText and refreshVideoParameter to update the status line and the
 * statistics panel.
 */
package com.calnovo.videoconference.contract.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.evvonia.VideoParameter;
import com.xw.repo.BubbleSeekBar;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.utils.CommonUtils;
import com.calnovo.videoconference.mvp.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends BaseActivity<CallPresenter> {

    @BindView(R.id.call_root_top_menu)
    View call_root_top_menu;
    @BindView(R.id.call_root_video)
    View call_root_video;
    @BindView(R.id.call_root_bottom_menu)
    View call_root_bottom_menu;

    @BindView(R.id.call_root_local)
    FrameLayout call_root_local;
    @BindView(R.id.call_root_remote)
    FrameLayout call_root_remote;

    @BindView(R.id.call_tv_conference_name)
    TextView call_tv_conference_name;
    @BindView(R.id.call_tv_video_conference_status)
    TextView call_tv_video_conference_status;
    @BindView(R.id.call_tv_local_account_name)
    TextView call_tv_local_account_name;
    @BindView(R.id.call_tv_remote_account_name)
    TextView call_tv_remote_account_name;

    @BindView(R.id.call_root_video_parameter)
    View call_root_video_parameter;
    @BindView(R.id.call_tv_vp_rec_bit_rate)
    TextView call_tv_vp_rec_bit_rate;
    @BindView(R.id.call_tv_vp_rec_frame_rate)
    TextView call_tv_vp_rec_frame_rate;
    @BindView(R.id.call_tv_vp_rec_lost_packet)
    TextView call_tv_vp_rec_lost_packet;
    @BindView(R.id.call_tv_vp_send_bit_rate)
    TextView call_tv_vp_send_bit_rate;
    @BindView(R.id.call_tv_vp_send_frame_rate)
    TextView call_tv_vp_send_frame_rate;
    @BindView(R.id.call_tv_vp_send_lost_packet)
    TextView call_tv_vp_send_lost_packet;


    @BindView(R.id.call_root_menu_record_video)
    View call_root_menu_record_video;
    @BindView(R.id.call_root_menu_pause)
    View call_root_menu_pause;
    @BindView(R.id.call_root_menu_split_screen)
    View call_root_menu_split_screen;
    @BindView(R.id.call_bottom_menu_video_parameter)
    View call_bottom_menu_video_parameter;
    @BindView(R.id.call_iv_video_parameter)
    ImageView call_iv_video_parameter;
    @BindView(R.id.call_bottom_menu_volume_control)
    View call_bottom_menu_volume_control;
    /**
     * Not bound by ButterKnife: it lives inside the volume popup and is assigned each time
     * showVolumeControlWindow inflates that popup, so it is null until the popup has been opened
     * once; increaseVolume and decreaseVolume write their result into it.
     */
    private BubbleSeekBar call_seek_bar_volume;
    @BindView(R.id.call_bottom_menu_mute)
    View call_bottom_menu_mute;
    @BindView(R.id.call_iv_mute)
    ImageView call_iv_mute;
    @BindView(R.id.call_root_menu_hangup_call)
    View call_root_menu_hangup_call;
    @BindView(R.id.call_iv_hangup_call)
    ImageView call_iv_hangup_call;

    /**
     * Call number read from the intent; it appears in the title and is passed to
     * dialVideoConference when the activity is not answering an incoming call.
     */
    private String mNumber;
    /**
     * Mirrors the visibility of the statistics panel, and also chooses which tip text the
     * statistics menu item shows.
     */
    private boolean showVideoParameter = false;
    /**
     * Mirrors the last value passed to the presenter's setMute; it starts false, so the first
     * click on the mute item mutes.
     */
    private boolean mute = false;
    private PopupWindow mVolumeControlWindow;
    private PopupWindow mSplitScreenWindow;
    /**
     * Holds only the most recent tip popup, since each showNormalMenuTip call overwrites it;
     * dismissTipWindow closes this one window.
     */
    private PopupWindow mCurrentTipWindow;

    private TextView menuTips;
    /**
     * Replaced on every autoHideMenuWhenIdle call, because a java.util.Timer that has been
     * cancelled cannot schedule new tasks.
     */
    private Timer mHideMenuTimer;

    /**
     * Created with the activity and cancelled in onDestroy; checkCameraConnection schedules its
     * polling task on this timer.
     */
    private Timer cameraCheckTimer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, this is null, and string concatenation then puts the text "null"
        // into the title.
        mNumber = getIntent().getStringExtra("intent_extra_call_number");
        // Shows the number in full-width parentheses after the localized title.
        call_tv_conference_name.setText(getString(R.string.call_top_video_conference) + "（" + mNumber + "）");
        call_tv_local_account_name.setText(mPresenter.getLocalAccountName());
        initBottomMenu();
        // 默认画中画模式
        setScreenPictureInPicture();
        // The remote name arrives asynchronously; only onNext changes the label, so on error or no
        // emission the label keeps its layout default.
        mPresenter.getRemoteAccountName(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String name) {
                call_tv_remote_account_name.setText(name);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing extra counts as false, so an activity started without it dials mNumber.
        boolean answerCall = getIntent().getBooleanExtra("intent_extra_answer_call", false);
        if (answerCall) {
            // Both containers are handed over so the presenter can place local and remote video
            // into them.
            mPresenter.answerVideoConference(call_root_local, call_root_remote);
        } else {
            mPresenter.dialVideoConference(mNumber, call_root_local, call_root_remote);
        }
        // Starts the idle countdown so the menus, visible at launch, hide after five seconds with
        // no key input.
        autoHideMenuWhenIdle();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops queued tasks from posting work to a destroyed activity, and
        // the open tip popup is closed so it does not outlive its window.
        super.onDestroy();
        if (mHideMenuTimer != null) {
            mHideMenuTimer.cancel();
        }
        cameraCheckTimer.cancel();
        dismissTipWindow();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    /**
     * Each menu item shows a tip while focused and dismisses it on blur; record and pause receive
     * only focus tips here, with no click handler set in this method.
     */
    private void initBottomMenu() {
        // 录像
        call_root_menu_record_video.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNormalMenuTip(v, getString(R.string.call_menu_record));
                } else {
                    dismissTipWindow();
                }
            }
        });
        // 暂停
        call_root_menu_pause.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNormalMenuTip(v, getString(R.string.call_menu_pause));
                } else {
                    dismissTipWindow();
                }
            }
        });
        // 分屏模式
        call_root_menu_split_screen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNormalMenuTip(v, getString(R.string.call_menu_split_screen));
                } else {
                    dismissTipWindow();
                }
            }
        });
        call_root_menu_split_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSplitScreenPopupWindow();
            }
        });
        // 视频参数
        call_bottom_menu_video_parameter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The tip names what a click would do next: while statistics are shown it
                    // offers to hide them, and the reverse.
                    String tip = showVideoParameter ? getString(R.string.call_menu_hide_video_parameter) : getString(R.string.call_menu_show_video_parameter);
                    showNormalMenuTip(v, tip);
                } else {
                    dismissTipWindow();
                }
            }
        });
        call_bottom_menu_video_parameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideoParameterStatus();
            }
        });
        // 音量控制
        call_bottom_menu_volume_control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNormalMenuTip(v, getString(R.string.call_menu_volume_control));
                } else {
                    dismissTipWindow();
                }
            }
        });
        call_bottom_menu_volume_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeControlWindow();
            }
        });
        // 静音
        call_bottom_menu_mute.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String tip = mute ? getString(R.string.call_menu_cancel_mute) : getString(R.string.call_menu_mute);
                    showNormalMenuTip(v, tip);
                } else {
                    dismissTipWindow();
                }
            }
        });
        call_bottom_menu_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMuteStatus();
            }
        });
        // 挂断
        call_root_menu_hangup_call.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hangup is the only item whose focus also re-shows the menus and restarts the
                    // hide countdown, and it swaps its icon between focused and default.
                    showMenu();
                    call_iv_hangup_call.setImageResource(R.drawable.call_ic_hangup_call_focused);
                    showNormalMenuTip(v, getString(R.string.call_menu_hangup));
                } else {
                    call_iv_hangup_call.setImageResource(R.drawable.call_ic_hangup_call_default);
                    dismissTipWindow();
                }
            }
        });
        call_root_menu_hangup_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog guards hangup: only the positive button calls the
                // presenter, while cancel just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(CallActivity.this)
                        .setMessage(R.string.call_dialog_hangup_call)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.hangupCall();
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    private void showNormalMenuTip(View anchorView, String msg) {
        View v;
        // The hangup tip uses its own layout, chosen by comparing the message text to the hangup
        // string, so any item passing that same text gets the hangup layout.
        if (msg.equals(getString(R.string.call_menu_hangup))) {
            v = LayoutInflater.from(this).inflate(R.layout.popup_call_bottom_menu_tip_hangup, null, false);
        } else {
            v = LayoutInflater.from(this).inflate(R.layout.popup_call_bottom_menu_tip, null, false);
        }
        menuTips = v.findViewById(R.id.call_tv_menu_tip);
        menuTips.setText(msg);
        // Index 0 of each result is used as a width and index 1 as a height; the popup is not laid
        // out yet, so its size has to be measured ahead.
        int[] tipPopupWindow = CommonUtils.getGoneViewSize(menuTips);
        int[] highlightView = CommonUtils.getGoneViewSize(anchorView);
        // Not focusable, so D-pad focus stays on the menu item and keeps moving through the menu
        // while the tip is shown.
        PopupWindow window = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        mCurrentTipWindow = window;
        int[] resolutions = CommonUtils.getScreenResolutions(this);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // x centres the tip over the anchor: anchor at 600 with width 100 and tip width 160 gives
        // 600 - 30 = 570. With CENTER_VERTICAL, y is measured from the screen's middle, so for
        // screen height 1080, anchor top 950, tip height 40 and margin 10, y = 950 - 540 - 20 - 10
        // = 380, putting the tip's centre at 920 and its bottom one margin above the anchor.
        window.showAtLocation(
                anchorView,
                Gravity.LEFT | Gravity.CENTER_VERTICAL,
                location[0] - (tipPopupWindow[0] - highlightView[0]) / 2,
                location[1] - resolutions[1] / 2 - tipPopupWindow[1] / 2 - getResources().getDimensionPixelOffset(R.dimen.base_margin_or_padding));
    }

    private void dismissTipWindow() {
        if (mCurrentTipWindow != null && mCurrentTipWindow.isShowing()) {
            mCurrentTipWindow.dismiss();
        }
    }

    private void showVolumeControlWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_call_volume_control, null, false);
        call_seek_bar_volume = v.findViewById(R.id.call_seek_bar_volume);
        // The seek bar starts at the call stream's volume read when the window opens and runs from
        // 0 to the maximum that getStreamMaxVolume returns.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The voice-call stream is the one read for the seek bar here and the one changed by
        // increaseVolume and decreaseVolume.
        int callStream = AudioManager.STREAM_VOICE_CALL;
        call_seek_bar_volume.getConfigBuilder()
                .min(0)
                .max(audioManager.getStreamMaxVolume(callStream))
                .showSectionText()
                .progress(audioManager.getStreamVolume(callStream))
                .trackColor(getResources().getColor(R.color.colorControlNormal))
                .secondTrackColor(getResources().getColor(R.color.colorTheme))
                .sectionTextSize(16)
                .build();
        // A focusable popup receives key events, which is what lets the content view's key
        // listener below handle them.
        mVolumeControlWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mVolumeControlWindow.setFocusable(true);
        mVolumeControlWindow.setBackgroundDrawable(new BitmapDrawable());

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // On key down, back or escape closes the popup, right, up or volume-up raise the volume,
        // and left, down or volume-down lower it; every key down is consumed, even unmatched ones,
        // so focus cannot leave the popup, while key up events pass on.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        mVolumeControlWindow.dismiss();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        increaseVolume();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        decreaseVolume();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Centred over the video area, regardless of which menu item opened it.
        mVolumeControlWindow.showAtLocation(call_root_video, Gravity.CENTER, 0, 0);
    }

    /**
     * Observable.empty completes at once, and observeOn moves that completion, and thus
     * doOnComplete, onto the single scheduler thread, so the AudioManager calls run off the UI
     * thread; the new level is then posted back to update the seek bar.
     */
    private void increaseVolume() {
        Observable.empty()
                .observeOn(Schedulers.single())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        int callStream = AudioManager.STREAM_VOICE_CALL;
                        // The level is read again on each press, so changes made elsewhere, such
                        // as by the system, are picked up before stepping.
                        int currentVolume = audioManager.getStreamVolume(callStream);
                        // The level is clamped at the stream maximum: with a maximum of 7 and a
                        // current level of 7, nothing is set and the seek bar is simply set to 7
                        // again.
                        if (currentVolume < audioManager.getStreamMaxVolume(callStream)) {
                            // Flags 0 change the level without showing the system volume panel.
                            audioManager.setStreamVolume(callStream, ++currentVolume, 0);
                        }
                        // The anonymous Runnable can only capture a final variable, so the
                        // possibly incremented level is copied here.
                        final int finalCurrentVolume = currentVolume;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call_seek_bar_volume.setProgress(finalCurrentVolume);
                            }
                        });
                    }
                })
                .subscribe();
    }

    /**
     * Mirrors increaseVolume, stepping down by one and stopping at 0, so a press at 0 leaves the
     * level and the seek bar at 0.
     */
    private void decreaseVolume() {
        Observable.empty()
                .observeOn(Schedulers.single())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        int callStream = AudioManager.STREAM_VOICE_CALL;
                        int currentVolume = audioManager.getStreamVolume(callStream);
                        if (currentVolume > 0) {
                            audioManager.setStreamVolume(callStream, --currentVolume, 0);
                        }
                        final int finalCurrentVolume = currentVolume;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call_seek_bar_volume.setProgress(finalCurrentVolume);
                            }
                        });
                    }
                })
                .subscribe();
    }

    /**
     * Offers four layouts mapped to modes 0 to 3 (middle divide, picture-in-picture, remote only,
     * local only); each choice saves the mode through the presenter, applies the layout and closes
     * the popup.
     */
    private void showSplitScreenPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.popup_call_split_screen_select, null, false);
        TextView middleDivide = v.findViewById(R.id.call_tv_split_screen_middle_divide);
        TextView pip = v.findViewById(R.id.call_tv_split_screen_pip);
        TextView onlyRemote = v.findViewById(R.id.call_tv_split_screen_only_remote);
        TextView onlyLocal = v.findViewById(R.id.call_tv_split_screen_only_local);
        middleDivide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveSplitScreenMode(0);
                setScreenMiddleDivide();
                mSplitScreenWindow.dismiss();
            }
        });
        pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveSplitScreenMode(1);
                setScreenPictureInPicture();
                mSplitScreenWindow.dismiss();
            }
        });
        onlyRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveSplitScreenMode(2);
                setScreenPictureOnlyRemote();
                mSplitScreenWindow.dismiss();
            }
        });
        onlyLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.saveSplitScreenMode(3);
                setScreenPictureOnlyLocal();
                mSplitScreenWindow.dismiss();
            }
        });

        mSplitScreenWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mSplitScreenWindow.setFocusable(true);
        mSplitScreenWindow.setBackgroundDrawable(new BitmapDrawable());

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back closes this popup; all other keys return false so D-pad navigation
                // between the four options works normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    mSplitScreenWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        mSplitScreenWindow.showAtLocation(call_root_video, Gravity.CENTER, 0, 0);

        // Focus starts on the option matching the saved mode, after the window is shown; any value
        // outside 0 to 3 falls back to the middle-divide option.
        int currentMode = mPresenter.getSplitScreenMode();
        switch (currentMode) {
            case 0:
                middleDivide.requestFocus();
                break;
            case 1:
                pip.requestFocus();
                break;
            case 2:
                onlyRemote.requestFocus();
                break;
            case 3:
                onlyLocal.requestFocus();
                break;
            default:
                middleDivide.requestFocus();
                break;
        }
    }

    // 分屏模式 - 中间分屏
    private void setScreenMiddleDivide() {
        // parent是RelativeLayout，需要构造RelativeLayout参数
        int[] resolution = CommonUtils.getScreenResolutions(this);
        // Each pane is half the screen width, with the height kept at 16:9. A width of 1920 gives
        // 960 by 540; integer math multiplies before dividing, so 1366 gives 683 * 720 / 1280 =
        // 384.
        int width = resolution[0];
        RelativeLayout.LayoutParams localLp = new RelativeLayout.LayoutParams(width / 2, width / 2 * 720 / 1280);
        RelativeLayout.LayoutParams remoteLp = new RelativeLayout.LayoutParams(width / 2, width / 2 * 720 / 1280);
        // New params replace the old ones entirely, so rules left over from picture-in-picture do
        // not linger; RIGHT_OF puts the remote pane beside the local one.
        localLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        remoteLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        remoteLp.addRule(RelativeLayout.RIGHT_OF, call_root_local.getId());
        call_root_local.setLayoutParams(localLp);
        call_root_remote.setLayoutParams(remoteLp);
        call_root_video.requestLayout();
    }

    // 分屏模式 - 画中画
    private void setScreenPictureInPicture() {
        // The local view becomes a small window sized from dimension resources, pinned to the
        // right edge and to the bottom of the remote view, while the remote view fills the parent.
        RelativeLayout.LayoutParams localLp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x128), getResources().getDimensionPixelSize(R.dimen.x72));
        RelativeLayout.LayoutParams remoteLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        localLp.addRule(RelativeLayout.ALIGN_BOTTOM, call_root_remote.getId());
        localLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        remoteLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        call_root_local.setLayoutParams(localLp);
        call_root_remote.setLayoutParams(remoteLp);
        call_root_video.requestLayout();
    }

    // 分屏模式 - 仅显示对方
    private void setScreenPictureOnlyRemote() {
        // The local container is shrunk to one pixel rather than set to GONE, so it stays in the
        // hierarchy; these params carry no placement rules.
        RelativeLayout.LayoutParams remoteLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams localLp     = new LayoutParams(1, 1);
        call_root_local.setLayoutParams(localLp);
        call_root_remote.setLayoutParams(remoteLp);
    }

    // 分屏模式 - 仅显示本端
    private void setScreenPictureOnlyLocal() {
        // Same as the remote-only layout with the roles swapped: the remote container shrinks to
        // one pixel and the local one fills the parent.
        RelativeLayout.LayoutParams remoteLp     = new LayoutParams(1, 1);
        RelativeLayout.LayoutParams localLp  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        call_root_local.setLayoutParams(localLp);
        call_root_remote.setLayoutParams(remoteLp);
    }

    // 一段时间无操作后自动隐藏菜单所在控件
    private void autoHideMenuWhenIdle() {
        // Any pending countdown is dropped first, so only the newest five-second countdown can
        // hide the menus.
        if (mHideMenuTimer != null) {
            mHideMenuTimer.cancel();
            mHideMenuTimer.purge();
        }
        mHideMenuTimer = new Timer();
        mHideMenuTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, and views may only be changed on the
                // UI thread, so the hide step is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while the activity is finishing; the lock is the same monitor
                        // showMenu holds while it shows the menus.
                        if (!isFinishing()) {
                            synchronized (CallActivity.this) {
                                call_root_bottom_menu.setVisibility(View.GONE);
                                call_root_top_menu.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Called on every key down and when hangup gains focus; it shows both menus and restarts the
     * five-second countdown.
     */
    private void showMenu() {
        synchronized (this) {
            call_root_top_menu.setVisibility(View.VISIBLE);
            call_root_bottom_menu.setVisibility(View.VISIBLE);
            autoHideMenuWhenIdle();
        }
    }

    private void checkCameraConnection() {
        // Polls every second, starting at once; when no camera is reported, it shows an error
        // toast, hangs up through the presenter and cancels the timer so polling stops.
        cameraCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Camera.getNumberOfCameras() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CallActivity.this, getString(R.string.call_camera_error), Toast.LENGTH_LONG).show();
                            mPresenter.hangupCall();
                            cameraCheckTimer.cancel();
                            cameraCheckTimer.purge();
                            Log.e("CallActivity", "camera error, hangup video conference");
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    // 切换视频参数状态
    private void switchVideoParameterStatus() {
        // The icon always shows the action the next click will take, so showing the panel switches
        // it to the hide icon.
        if (showVideoParameter) {
            call_iv_video_parameter.setImageResource(R.drawable.call_ic_show_video_parameter);
            call_root_video_parameter.setVisibility(View.GONE);
            showVideoParameter = false;
        } else {
            call_iv_video_parameter.setImageResource(R.drawable.call_ic_hide_video_parameter);
            call_root_video_parameter.setVisibility(View.VISIBLE);
            showVideoParameter = true;
        }
        // 刷新提示信息
        String tip = showVideoParameter ? getString(R.string.call_menu_hide_video_parameter) : getString(R.string.call_menu_show_video_parameter);
        // The tip is rebuilt because its text changes while focus stays on the same item.
        dismissTipWindow();
        showNormalMenuTip(call_bottom_menu_video_parameter, tip);
    }

    // 切换静音状态
    private void switchMuteStatus() {
        // The presenter is told the new mute state before the flag is updated, and the icon, like
        // the statistics icon, shows the next action.
        if (mute) {
            call_iv_mute.setImageResource(R.drawable.call_ic_mute);
            mPresenter.setMute(false);
            mute = false;
        } else {
            call_iv_mute.setImageResource(R.drawable.call_ic_cancel_mute);
            mPresenter.setMute(true);
            mute = true;
        }
        String tip = mute ? getString(R.string.call_menu_cancel_mute) : getString(R.string.call_menu_mute);
        dismissTipWindow();
        // The tip is rebuilt here too, so it reads mute or cancel mute to match the new state.
        showNormalMenuTip(call_bottom_menu_mute, tip);
    }

    /**
     * 点击TV遥控器上的任意键，显示出菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed to super, so showing the menu does not swallow the key's normal
        // handling.
        showMenu();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts to the UI thread, so the presenter may call this from any thread; color is a color
     * value, not a resource id.
     */
    void setStatusText(final String text, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                call_tv_video_conference_status.setText(text);
                call_tv_video_conference_status.setTextColor(color);
            }
        });
    }

    /**
     * Writes to views directly with no thread switch, so the caller must be on the UI thread.
     * Lost-packet values get a percent sign appended and turn the highlight color at 1.0 or above:
     * 0.5 stays white, 1.0 is highlighted.
     */
    void refreshVideoParameter(VideoParameter videoParameter) {
        call_tv_vp_rec_bit_rate.setText(getString(R.string.call_vp_rec_bit_rate, getFormatBitRate(videoParameter.getRecBitRate())));
        call_tv_vp_rec_frame_rate.setText(getString(R.string.call_vp_rec_frame_rate, String.valueOf(videoParameter.getRecFrameRate())));
        call_tv_vp_rec_lost_packet.setText(getString(R.string.call_vp_rec_lost_packet, videoParameter.getRecLostPackets() + "%"));
        call_tv_vp_send_bit_rate.setText(getString(R.string.call_vp_send_bit_rate, getFormatBitRate(videoParameter.getSendBitRate())));
        call_tv_vp_send_frame_rate.setText(getString(R.string.call_vp_send_frame_rate, String.valueOf(videoParameter.getSendFrameRate())));
        call_tv_vp_send_lost_packet.setText(getString(R.string.call_vp_send_lost_packet, videoParameter.getSendLostPackets() + "%"));
        if (videoParameter.getRecLostPackets() >= 1.0f) {
            call_tv_vp_rec_lost_packet.setTextColor(getResources().getColor(R.color.colorLostPacket));
        } else {
            call_tv_vp_rec_lost_packet.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        if (videoParameter.getSendLostPackets() >= 1.0f) {
            call_tv_vp_send_lost_packet.setTextColor(getResources().getColor(R.color.colorLostPacket));
        } else {
            call_tv_vp_send_lost_packet.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Uses binary steps of 1024 and two decimals: 500 gives "500 bps", 1536 gives "1.50 kbps" and
     * 3145728 gives "3.00 mbps". DecimalFormat follows the default locale, so the decimal
     * separator may be a comma.
     */
    String getFormatBitRate(int bitRate) {
        if (bitRate < 1024) {
            return bitRate + " bps";
        } else if (bitRate < 1024 * 1024) {
            return new DecimalFormat("#.00").format(bitRate / 1024d) + " kbps";
        } else {
            return new DecimalFormat("#.00").format(bitRate / 1024d / 1024d) + " mbps";
        }
    }
}
