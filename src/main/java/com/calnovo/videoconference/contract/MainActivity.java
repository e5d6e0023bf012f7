/*
 * Runs the main screen of a focus-driven video conference client: a local camera preview on a
 * SurfaceView, a row of three menu buttons that open account, dialer and setting fragments, a SIP
 * registration status line, and a slide-up incoming call panel. onCreate builds the menu and asks
 * the presenter to register with the server, onResume opens the camera and restores focus, and
 * onPause releases the camera. The camera lives in mCamera and is opened only from the surface
 * callback, and each close path nulls the field. Focus is tracked through mCurrentFocusedView,
 * saved before a fragment or the call panel covers the menu, and restored when they go away.
 */
package com.calnovo.videoconference.contract;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.permission.PermissionActivity;
import com.calnovo.videoconference.common.utils.CommonUtils;
import com.calnovo.videoconference.common.utils.FocusAnimator;
import com.calnovo.videoconference.contract.account.AccountFragment;
import com.calnovo.videoconference.contract.dialer.DialerFragment;
import com.calnovo.videoconference.contract.setting.SettingFragment;
import com.calnovo.videoconference.mvp.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<MainPresenter> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Open camera, or null when none is open or setup failed; set in surfaceCreated and cleared by
     * surfaceDestroyed and releaseCamera.
     */
    Camera mCamera;
    /**
     * Holder the preview was last attached to; releaseCamera uses it to detach mSurfaceCallback.
     */
    SurfaceHolder mHolder;

    @BindView(R.id.main_root_menu_button)
    LinearLayout main_root_menu_button;
    @BindView(R.id.main_root_menu_fragment)
    FrameLayout main_root_menu_fragment;
    @BindView(R.id.main_tv_sip_server_status)
    TextView main_tv_sip_server_status;
    @BindView(R.id.main_surface_view_local)
    SurfaceView main_surface_view_local;
    @BindView(R.id.main_root_incoming)
    View main_root_incoming;
    @BindView(R.id.main_root_incoming_cover)
    View main_root_incoming_cover;
    @BindView(R.id.main_root_incoming_answer)
    View main_root_incoming_answer;
    @BindView(R.id.main_root_incoming_hangup)
    View main_root_incoming_hangup;
    @BindView(R.id.main_iv_incoming_answer_image)
    ImageView main_iv_incoming_answer_image;
    @BindView(R.id.main_iv_incoming_hangup_image)
    ImageView main_iv_incoming_hangup_image;
    @BindView(R.id.main_tv_incoming_title)
    TextView main_tv_incoming_title;

    /**
     * True from showIncomingCallView until dismissIncomingCallView starts; onBackPressed ignores
     * back while it is set, and it keeps dismissal from running twice.
     */
    private boolean incomingViewShown = false;

    /**
     * First menu button, focused when no saved button exists.
     */
    private View mDefaultFocusedView;
    /**
     * Menu button that last gained focus, written by each button's focus listener.
     */
    private View mCurrentFocusedView;
    /**
     * Snapshot of mCurrentFocusedView taken before the menu is covered, so restoreFocusedView
     * returns to the same button.
     */
    private View mLastFocusedView;

    /**
     * Fragments are created on first use and the same instances are reused on later openings.
     */
    private AccountFragment mAccountFragment;
    private DialerFragment mDialerFragment;
    private SettingFragment mSettingFragment;

    /**
     * One menu button: its label, drawables for the unfocused and focused state, and the action
     * its click runs.
     */
    class MenuButtonItem {
        String text;
        int defaultRes;
        int focusRes;
        View.OnClickListener listener;

        MenuButtonItem(String text, int defaultRes, int focusRes, View.OnClickListener listener) {
            this.text = text;
            this.defaultRes = defaultRes;
            this.focusRes = focusRes;
            this.listener = listener;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android M and later, when permissions are still missing, setup stops here, so the
        // menu is not built and no server registration is requested in this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionActivity.needRequestPermission(this)) {
            return;
        }
        initMenuButton();
        mPresenter.registerServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause releases it; focus is restored
        // afterwards so returning from another screen lands on the last used button.
        initCameraPreview();
        restoreFocusedView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void initView() {
        // Answer and hangup buttons scale to 1.2 over 300 ms on focus and swap between focused and
        // default artwork; their click listeners are attached later, once the call panel finishes
        // sliding in.
        final FocusAnimator animatorAnswer = new FocusAnimator(main_root_incoming_answer, 1.2f, true, 300);
        main_root_incoming_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animatorAnswer.animateFocus(hasFocus, false);
                if (hasFocus) {
                    main_iv_incoming_answer_image.setImageResource(R.drawable.main_incoming_answer_focused);
                } else {
                    main_iv_incoming_answer_image.setImageResource(R.drawable.main_incoming_answer_default);
                }
            }
        });
        final FocusAnimator animatorHangup = new FocusAnimator(main_root_incoming_hangup, 1.2f, true, 300);
        main_root_incoming_hangup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animatorHangup.animateFocus(hasFocus, false);
                if (hasFocus) {
                    main_iv_incoming_hangup_image.setImageResource(R.drawable.main_incoming_hangup_focused);
                } else {
                    main_iv_incoming_hangup_image.setImageResource(R.drawable.main_incoming_hangup_default);
                }
            }
        });
    }

    private void initCameraPreview() {
        // With no cameras only a toast is shown and mCamera stays null.
        int cameraNum = Camera.getNumberOfCameras();
        if (cameraNum == 0) {
            Toast.makeText(MainActivity.this, R.string.toast_no_camera, Toast.LENGTH_LONG).show();
        } else {
            SurfaceHolder holder = main_surface_view_local.getHolder();
            // The callback is added on each resume; surfaceDestroyed and releaseCamera remove it
            // again, so it does not pile up across pauses.
            holder.addCallback(mSurfaceCallback);
            // A surface that stayed alive through the pause hears no new surfaceCreated, so the
            // camera released in onPause is opened again here.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                // The format and size passed here are ignored by the callback, which only starts
                // the preview.
                mSurfaceCallback.surfaceCreated(holder);
                mSurfaceCallback.surfaceChanged(holder, ImageFormat.NV21, main_surface_view_local.getWidth(), main_surface_view_local.getHeight());
            }
        }
    }

    /**
     * Opens and configures the camera when the preview surface is created, starts the preview when
     * the surface changes, and stops and releases the camera when the surface is destroyed.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("qzw", "camera number " + Camera.getNumberOfCameras());
            try {
                // Camera.open() with no argument opens the first back-facing camera; if it throws,
                // a toast is shown and configuration is skipped.
                mCamera = Camera.open();
            } catch (Exception ex) {
                Toast.makeText(MainActivity.this, R.string.main_toast_open_camera_fail, Toast.LENGTH_LONG).show();
                Log.e("qzw", "open camera error", ex);
                return;
            }
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewFormat(ImageFormat.NV21);
                // The presenter returns the stored resolution as "width*height" or null, and the
                // split is on a literal asterisk because a bare * is a regex quantifier. Example:
                // "1280*720" gives a preview size of 1280 by 720.
                String cameraResolution = mPresenter.getCameraResolution(parameters);
                if (cameraResolution != null) {
                    String[] resolutions = cameraResolution.split("\\*");
                    parameters.setPreviewSize(Integer.parseInt(resolutions[0]), Integer.parseInt(resolutions[1]));
                } else {
                    // With nothing stored, 1280 by 720 is used and saved, so later runs and
                    // refreshCameraResolution read the same value.
                    parameters.setPreviewSize(1280, 720);
                    mPresenter.saveCameraResolution("1280*720");
                }
                // The recording hint tells the camera driver the preview is meant for video
                // capture.
                parameters.setRecordingHint(true);
                mCamera.setParameters(parameters);
                Log.d("qzw", "[MainActivity]Current Camera Resolution "+ parameters.getPreviewSize().width + "  " + parameters.getPreviewSize().height);
                // mHolder is set only after the display is attached. If the parameters or the
                // display are refused, the camera is released and mCamera stays null.
                mCamera.setPreviewDisplay(holder);
                mHolder = holder;
            } catch (IOException | RuntimeException e) {
                Toast.makeText(MainActivity.this, R.string.main_toast_open_camera_fail, Toast.LENGTH_LONG).show();
                Log.e("qzw", "camera setup error", e);
                mCamera.release();
                mCamera = null;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The guard covers a camera that failed to open or configure; no preview starts then.
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                Log.d("qzw", "[MainActivity]surfaceDestroyed release camera");
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                // The callback removes itself, so no further surface events reach it until
                // initCameraPreview adds it again.
                holder.removeCallback(this);
            }
        }
    };

    /**
     * Builds the menu from three items in the order account, dialer, setting, inflating one layout
     * per item and wiring its focus animation and click action.
     */
    private void initMenuButton() {
        final List<MenuButtonItem> items = new ArrayList<>();
        items.add(new MenuButtonItem(getString(R.string.main_menu_account_title), R.drawable.main_ic_account_default, R.drawable.main_ic_account_focused, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccountFragment();
            }
        }));
        items.add(new MenuButtonItem(getString(R.string.main_menu_dial_title), R.drawable.main_ic_dial_default, R.drawable.main_ic_dial_focused, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialerFragment();
            }
        }));
        items.add(new MenuButtonItem(getString(R.string.main_menu_setting_title), R.drawable.main_ic_setting_default, R.drawable.main_ic_setting_focused, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingFragment();
            }
        }));
        for (int i = 0; i < items.size(); i++) {
            final MenuButtonItem item = items.get(i);
            // Inflated with no parent, so btnItem has no layout params until addView gives it
            // default ones; that is why its size is set only after it joins the menu row.
            LinearLayout btnItem = ((LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_main_menu_button, null));
            final ImageView image = btnItem.findViewById(R.id.main_iv_menu_button_item_image);
            image.setImageDrawable(getResources().getDrawable(item.defaultRes));

            final TextView text = btnItem.findViewById(R.id.main_tv_menu_button_item_text);
            text.setText(item.text);

            final LinearLayout itemRoot = btnItem.findViewById(R.id.main_root_menu_button_item);
            // The inner root starts at the default size while the outer wrapper gets the focused
            // size, leaving room for the inner root to grow on focus.
            itemRoot.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.main_menu_root_default_size);
            itemRoot.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.main_menu_root_default_size);

            main_root_menu_button.addView(btnItem);
            btnItem.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.main_menu_root_focused_size);
            btnItem.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.main_menu_root_focused_size);

            itemRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Remembered here so saveFocusedView can capture which button opened a
                        // fragment or was active when a call arrived.
                        mCurrentFocusedView = v;
                        animateToFocus(itemRoot, image, text, item);
                    } else {
                        animateToDefault(itemRoot, image, text, item);
                    }
                }
            });
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.listener.onClick(v);
                }
            });

            // The first button takes focus at start and becomes the fallback for
            // restoreFocusedView.
            if (i == 0) {
                itemRoot.requestFocus();
                mDefaultFocusedView = itemRoot;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the call panel is up; the user has to answer or hang up.
        if (incomingViewShown) {
            return;
        }
        // With no fragment attached the activity handles back normally; otherwise back closes the
        // open fragment and shows the menu again.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            super.onBackPressed();
        } else {
            backToMainPage();
        }
    }

    /**
     * Current camera for other screens; null while it is released or when opening failed.
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Stops the preview, reapplies the stored resolution and restarts the preview, so it expects
     * an open camera. When the presenter returns null, the old size is kept and the preview simply
     * restarts.
     */
    public void refreshCameraResolution() {
        mCamera.stopPreview();
        Camera.Parameters parameters = mCamera.getParameters();
        String cameraResolution = mPresenter.getCameraResolution(parameters);
        if (cameraResolution != null) {
            String[] resolutions = cameraResolution.split("\\*");
            parameters.setPreviewSize(Integer.parseInt(resolutions[0]), Integer.parseInt(resolutions[1]));
            mCamera.setParameters(parameters);
        }
        mCamera.startPreview();
    }

    /**
     * Shrinks a button from the focused to the default size over 300 ms, hiding its label at once
     * and switching to the unfocused icon when the animation starts.
     */
    private void animateToDefault(final LinearLayout view, final ImageView image, final TextView text, final MenuButtonItem item) {
        initAnimationScale();
        text.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator
                .ofInt(getResources().getDimensionPixelOffset(R.dimen.main_menu_root_focused_size),
                        getResources().getDimensionPixelOffset(R.dimen.main_menu_root_default_size))
                .setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated int is the current side length in pixels; width and height take the
                // same value, so both sides change together.
                view.getLayoutParams().width = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                image.setImageDrawable(getResources().getDrawable(item.defaultRes));
            }
        });
        animator.start();
    }

    /**
     * Mirror of animateToDefault: the label is shown first, the size grows from default to
     * focused, and the focused icon is set at the start.
     */
    private void animateToFocus(final LinearLayout view, final ImageView image, final TextView text, final MenuButtonItem item) {
        initAnimationScale();
        text.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator
                .ofInt(getResources().getDimensionPixelOffset(R.dimen.main_menu_root_default_size),
                        getResources().getDimensionPixelOffset(R.dimen.main_menu_root_focused_size))
                .setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().width = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                image.setImageDrawable(getResources().getDrawable(item.focusRes));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    /**
     * Each start method hides the menu row, shows the fragment container, saves the focused
     * button, then replaces whatever fragment the container holds with its cached instance.
     */
    private void startAccountFragment() {
        main_root_menu_fragment.setVisibility(View.VISIBLE);
        main_root_menu_button.setVisibility(View.GONE);
        saveFocusedView();
        if (mAccountFragment == null) {
            mAccountFragment = new AccountFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_root_menu_fragment, mAccountFragment).commit();
    }

    private void startDialerFragment() {
        main_root_menu_fragment.setVisibility(View.VISIBLE);
        main_root_menu_button.setVisibility(View.GONE);
        saveFocusedView();
        if (mDialerFragment == null) {
            mDialerFragment = new DialerFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_root_menu_fragment, mDialerFragment).commit();
    }

    private void startSettingFragment() {
        main_root_menu_fragment.setVisibility(View.VISIBLE);
        main_root_menu_button.setVisibility(View.GONE);
        saveFocusedView();
        if (mSettingFragment == null) {
            mSettingFragment = new SettingFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_root_menu_fragment, mSettingFragment).commit();
    }

    /**
     * The saved button stays fixed until the next save, whatever focus does in the meantime.
     */
    private void saveFocusedView() {
        mLastFocusedView = mCurrentFocusedView;
    }

    /**
     * Prefers the saved button, then the first button, and does nothing before the menu exists.
     */
    private void restoreFocusedView() {
        if (mLastFocusedView != null) {
            mLastFocusedView.requestFocus();
        } else if (mDefaultFocusedView != null) {
            mDefaultFocusedView.requestFocus();
        }
    }

    private void backToMainPage() {
        main_root_menu_fragment.setVisibility(View.GONE);
        main_root_menu_button.setVisibility(View.VISIBLE);
        // The start methods replace the container's fragment each time, and here the first
        // fragment in the manager's list is removed.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().getFragments().get(0)).commit();
        restoreFocusedView();
    }

    /**
     * Can be called from any thread, since the text and colour change are posted to the UI thread.
     */
    void setSipServerRegisterStatusText(final String text, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main_tv_sip_server_status.setText(text);
                main_tv_sip_server_status.setTextColor(color);
            }
        });
    }

    /**
     * Slides the call panel up from below the screen while fading in the cover, moves focus to
     * answer, and formats the caller text into the title.
     */
    void showIncomingCallView(String text) {
        initAnimationScale();
        incomingViewShown = true;
        // Saved before focus moves to the answer button, so dismissal can return focus to the menu
        // button.
        saveFocusedView();
        main_tv_incoming_title.setText(getString(R.string.main_incoming_title, text));
        final int[] screenSize = CommonUtils.getScreenResolutions(this);
        final int screenHeight = screenSize[1];
        final int viewHeight = getResources().getDimensionPixelSize(R.dimen.main_incoming_view_height);
        main_root_incoming_cover.setAlpha(0f);
        main_root_incoming_cover.setVisibility(View.VISIBLE);
        // The panel is placed just below the bottom edge before it is made visible, so it starts
        // off screen.
        main_root_incoming.setY(screenHeight);
        main_root_incoming.setVisibility(View.VISIBLE);

        main_root_incoming_answer.requestFocus();

        // "translationY" here is only a named animated value, not the view property; the update
        // listener turns it into a Y position.
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("translationY", 0, viewHeight + getResources().getDimensionPixelSize(R.dimen.main_incoming_view_margin_bottom)),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).setDuration(300);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int transY = (int)animation.getAnimatedValue("translationY");
                float alpha = (float)animation.getAnimatedValue("alpha");
                // Y is the screen height minus the animated rise. Example: screen height 1080,
                // panel height 300, bottom margin 40: the rise ends at 340, so the panel top stops
                // at 740 and its bottom sits 40 pixels above the screen edge.
                main_root_incoming.setY(screenHeight - transY);
                main_root_incoming_cover.setAlpha(alpha);
                main_root_incoming.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Click actions are attached only after the slide finishes, so presses during the
                // animation do nothing. Answer slides the panel away first and calls the presenter
                // afterwards; hangup goes straight to the presenter.
                main_root_incoming_answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissIncomingCallView(true);
                    }
                });
                main_root_incoming_hangup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.hangup();
                    }
                });
            }
        });
        anim.start();
    }

    /**
     * Reverse of showIncomingCallView: the panel slides down and the cover fades out over 300 ms.
     */
    void dismissIncomingCallView(final boolean answer) {
        // A call while the flag is already clear returns at once, so two dismiss requests neither
        // animate twice nor answer twice.
        if (!incomingViewShown) {
            return;
        }
        incomingViewShown = false;
        final int[] screenSize = CommonUtils.getScreenResolutions(this);
        final int screenHeight = screenSize[1];
        final int viewHeight = getResources().getDimensionPixelSize(R.dimen.main_incoming_view_height);
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("translationY", viewHeight + getResources().getDimensionPixelSize(R.dimen.main_incoming_view_margin_bottom), 0),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int transY = (int)animation.getAnimatedValue("translationY");
                float alpha = (float)animation.getAnimatedValue("alpha");
                main_root_incoming.setY(screenHeight - transY);
                main_root_incoming_cover.setAlpha(alpha);
                main_root_incoming.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once hidden, focus returns to the saved menu button and both click listeners are
                // removed so the hidden panel cannot act; the presenter's answer runs last, and
                // only when answer was chosen.
                main_root_incoming.setVisibility(View.GONE);
                main_root_incoming_cover.setVisibility(View.GONE);
                restoreFocusedView();
                main_root_incoming_answer.setOnClickListener(null);
                main_root_incoming_hangup.setOnClickListener(null);
                if (answer) {
                    mPresenter.answer();
                }
            }
        });
        anim.start();
    }

    /**
     * Same stop and release as surfaceDestroyed, and it also detaches the callback from the last
     * holder so surface events no longer reach it until initCameraPreview adds it again.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            if (mHolder != null) {
                mHolder.removeCallback(mSurfaceCallback);
            }
        }
    }

    /**
     * Sets ValueAnimator's private static sDurationScale by reflection; each animation method
     * calls this first, and a failure is only logged, leaving animations on the system scale.
     */
    private void initAnimationScale() {
        // 强制动画时长缩放为1，使系统关闭动画时动画仍然执行
        try {
            Field sDurationScaleField = ValueAnimator.class.getDeclaredField("sDurationScale");
            sDurationScaleField.setAccessible(true);
            sDurationScaleField.setFloat(null, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("qzw", "initAnimationScale error", ex);
        }
    }
}
