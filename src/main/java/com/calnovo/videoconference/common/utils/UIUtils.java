/*
 * Builds focus-driven choice dialogs and a focus-highlighted side menu from inflated layouts. The
 * multi-choice dialog keeps a list of checked texts that the checkbox listeners update, and it
 * hands that list to OnMultiChoiceFocusedListener on OK or cancel. The single-choice dialog
 * reports the clicked row index through OnSingleChoiceFocusedListener and then closes. Both
 * dialogs cap their scroll area using CommonUtils.getGoneViewSize, and they put focus on the
 * preselected row, or on the title when none is selected. showLeftMenu enlarges and shadows
 * whichever menu row gains focus, resets the others and notifies that row's MenuOptionsItem
 * listener.
 */
package com.calnovo.videoconference.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.custom.ShineTextView;
import com.calnovo.videoconference.common.custom.ShineView;

import java.util.ArrayList;

public class UIUtils {
    /**
     * 展示多选框
     */
    public static void showMultiChoiceFocusedDialog(final Context context,
                                                    final String title,
                                                    final String[] choices,
                                                    final Boolean[] checkedItems,
                                                    final OnMultiChoiceFocusedListener listener
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Holds the texts of checked rows. Initial checks come first in choice order, and later
        // toggles append or remove entries. The same list object is passed to both callbacks.
        final ArrayList<String> selectionTextList = new ArrayList<>();
        View view = LayoutInflater.from(context).
                inflate(R.layout.common_root_multi_choice_dialog, null);
        final LinearLayout rootLinearLayout =
                view.findViewById(R.id.common_root_multi_choice_item);
        ScrollView scrollView = view.findViewById(R.id.common_scroll_view_multi_choice_item);
        TextView tvTitle = view.findViewById(R.id.common_tv_multi_choice_title);
        // 第一个获得焦点
        View firstFocusedView = tvTitle;
        tvTitle.setText(title);
        final TextView tvOk = view.findViewById(R.id.common_tv_dialog_ok);
        final TextView tvCancel = view.findViewById(R.id.common_tv_dialog_cancel);
        // checkedItems is read at the same index as choices, so it needs at least as many entries
        // and none may be null, because each Boolean is unboxed.
        for (int i = 0; i < choices.length; i++) {
            View childView = LayoutInflater.from(context).
                    inflate(R.layout.common_item_multi_choice_dialog, null);
            TextView tvText = childView.findViewById(R.id.common_tv_multi_choice_item);
            final AppCompatCheckBox checkBox = childView.findViewById(R.id.common_check_box_multi_choice_item);
            final int finalI = i;
            tvText.setText(choices[i]);
            checkBox.setChecked(checkedItems[i]);
            // 添加到已选择列表
            if (checkedItems[i]) {
                selectionTextList.add(choices[i]);
                // Each checked row overwrites this, so focus starts on the last preselected row,
                // not the first.
                firstFocusedView = childView;
            }
            // 添加监听器
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectionTextList.add(choices[finalI]);
                    } else {
                        // Removes by value, which drops the first equal string, so rows with
                        // identical text are not told apart.
                        selectionTextList.remove(choices[finalI]);
                    }
                }
            });
            // 点击子项之后，复选框选中
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling here fires the checked-change listener above, so clicking the row
                    // and clicking the box update the list the same way.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            rootLinearLayout.addView(childView);
            // Only the last row is linked to the buttons. With an empty choices array no link is
            // made and the title stays the first focus target.
            if (i == choices.length - 1) {
                // 如果是最后一个子项，那么就要处理底部按钮获得焦点的逻辑，不然会出现跳转丢失的情况
                childView.setNextFocusDownId(R.id.common_tv_dialog_ok);
                // The generated id must be set before it is read back on the next lines; it gives
                // OK and Cancel an up-focus target that no other row shares.
                childView.setId(View.generateViewId());
                tvOk.setNextFocusUpId(childView.getId());
                tvCancel.setNextFocusUpId(childView.getId());
            }
        }
        // 设置滚动列表的大小
        final int scrollViewHeight = context.getResources().getDimensionPixelSize(R.dimen.x148);
        // The cast requires the scroll view's parent in the dialog layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // 如果当前的子项长度小于规定的子项视图高度大小，那么就缩小当前的视图的高度，否则就是默认的高度
        if (CommonUtils.getGoneViewSize(rootLinearLayout)[1] < scrollViewHeight) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = scrollViewHeight;
        }
        scrollView.setLayoutParams(layoutParams);
        final AlertDialog dialog = builder.setView(view).create();
        // Swapping in a transparent window background lets the layout's own background show
        // instead of the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        }
        dialog.show();
        // The buttons are wired after show(); each one passes the live selection list and then
        // dismisses the dialog.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickOk(selectionTextList);
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still hands over the list, including any toggles made before cancelling,
                // so a caller that wants to discard them must ignore it.
                listener.onClickCancel(selectionTextList);
                dialog.dismiss();
            }
        });
        // Requested after show() so the row is attached to the dialog window when it takes focus.
        firstFocusedView.requestFocus();
    }


    /**
     * 设置当前空间内的发光效果
     */
    public static void showLeftMenu(final ArrayList<MenuOptionsItem> menuList,
                                    ViewGroup viewGroup, final Activity activity) {
        // Every row built so far. A row that gains focus walks this list to reset the rest, so
        // resetting reaches only rows already added here.
        final ArrayList<View> leftMenuViewList = new ArrayList<>();
        for (int index = 0; index < menuList.size(); index++) {
            final MenuOptionsItem menuOptionsItem = menuList.get(index);
            View leftMenuView = LayoutInflater.from(activity).inflate(R.layout.common_left_menu_options_item, null);
            final ShineTextView shineTitle = leftMenuView.findViewById(R.id.menu_options_item_shine_tv_title);
            shineTitle.setText(menuOptionsItem.title);
            final ShineView shineArrow = leftMenuView.findViewById(R.id.menu_options_item_shine_view_arrow);
            // Only gaining focus does work here; a row losing focus is reset when another row from
            // the list gains focus, not by its own listener.
            leftMenuView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Two outer shadows are layered, black and then the shine color, before the
                    // title is enlarged.
                    if (hasFocus) {
                        //noinspection ConstantConditions
                        shineTitle.addOuterShadow(12, 0, 0, activity.getResources().getColor(R.color.colorBlack));
                        //noinspection ConstantConditions
                        shineTitle.addOuterShadow(12, 0, 0, activity.getResources().getColor(R.color.menuFragmentTitleShineColor));
                        // Enlarged by a fifth over the base size; a title_text_size of 20 px
                        // becomes 24 px.
                        shineTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
                                getDimensionPixelSize(R.dimen.title_text_size) * 1.2f);
                        shineTitle.invalidate();
                        shineArrow.setVisibility(View.VISIBLE);
                        // The item's listener runs on every focus gain, before the other rows are
                        // reset.
                        menuOptionsItem.listener.onFocused();
                        for (int i = 0; i < leftMenuViewList.size(); i++) {
                            final View everyMenuView = leftMenuViewList.get(i);
                            // Compared by identity with the view this listener is attached to,
                            // which is the focused row.
                            if (everyMenuView != v) {
                                final ShineTextView everyShineTitle = everyMenuView.findViewById(R.id.menu_options_item_shine_tv_title);
                                final ShineView everyShineView = everyMenuView.findViewById(R.id.menu_options_item_shine_view_arrow);
                                // Restores the base size, drops all shadows and hides the arrow,
                                // undoing what a focus gain applies.
                                everyShineTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        activity.getResources().getDimensionPixelSize(R.dimen.title_text_size));
                                everyShineTitle.clearOuterShadows();
                                everyShineView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
            leftMenuViewList.add(leftMenuView);
            viewGroup.addView(leftMenuView);
            // 添加后的第一个获得焦点
            if (index == 0) {
                // Only the first row asks for focus, at a moment when it is still the only row in
                // the group and the list.
                leftMenuView.requestFocus();
            }
        }
    }


    /**
     * Pairs a menu title with the callback fired when its row gains focus; the fields are
     * package-private and read directly by showLeftMenu.
     */
    public static class MenuOptionsItem {
        String title;
        MenuOptionsItemFocusedListener listener;

        public MenuOptionsItem(String title, MenuOptionsItemFocusedListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    /**
     * 展示单选框
     */
    public static void showSingleChoiceFocusedDialog(Context context, String title,
                                                     String[] choices, int checkedIndex,
                                                     final OnSingleChoiceFocusedListener listener) {
        // Created up front so the row click listeners can dismiss it; the view is attached later
        // with setView, before show().
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).
                inflate(R.layout.common_root_single_choice_dialog, null);
        LinearLayout rootLinearLayout =
                view.findViewById(R.id.common_root_single_choice_item);
        ScrollView scrollView =
                view.findViewById(R.id.common_scroll_view_single_choice_item);
        TextView tvTitle = view.findViewById(R.id.common_tv_single_choice_title);
        tvTitle.setText(title);
        // Focus falls back to the title unless a row matches checkedIndex; an index outside
        // 0..choices.length-1 leaves every radio button unchecked.
        View firstFocusView = tvTitle;
        for (int i = 0; i < choices.length; i++) {
            final int finalI = i;
            View childView = LayoutInflater.from(context).inflate(R.layout.common_item_single_choice_dialog, null);
            TextView tvText = childView.findViewById(R.id.common_tv_single_choice_item);
            tvText.setText(choices[i]);
            final AppCompatRadioButton radioButton =
                    childView.
                            findViewById(R.id.common_radio_button_single_choice_item);
            // The radio button does not take clicks, so a tap lands on the row and its listener.
            radioButton.setClickable(false);
            if (i == checkedIndex) {
                radioButton.setChecked(true);
                firstFocusView = childView;
            } else {
                radioButton.setChecked(false);
            }
            // 选择子项后选中其对应的单选按钮
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton.setChecked(true);
                }
            });
            // 点击子项回调选项对应的索引
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's position in choices, then closes the dialog.
                    listener.onClick(finalI);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
            rootLinearLayout.addView(childView);
        }
        // 设置滚动列表的大小
        final int scrollViewHeight =
                context.getResources().getDimensionPixelSize(R.dimen.x148);
        // Uses the same sizing rule as the multi-choice dialog: wrap when the rows measure below
        // the x148 cap, otherwise fix the height at the cap.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // 如果当前的子项长度小于规定的子项视图高度大小，那么就缩小当前的视图的高度，否则就是默认的高度
        if (CommonUtils.getGoneViewSize(rootLinearLayout)[1] < scrollViewHeight) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            layoutParams.height =scrollViewHeight;
        }
        scrollView.setLayoutParams(layoutParams);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        }
        dialog.setView(view);
        dialog.show();
        // Requested after show() so focus lands inside the shown dialog.
        firstFocusView.requestFocus();
    }

    /**
     * Both methods receive the same list instance the dialog updated, so cancel also sees toggles
     * made before it.
     */
    public interface OnMultiChoiceFocusedListener {
        void onClickOk(ArrayList<String> selectionList);

        void onClickCancel(ArrayList<String> selectionList);
    }

    /**
     * checkedIndex is the clicked row's position in the choices array.
     */
    public interface OnSingleChoiceFocusedListener {
        void onClick(int checkedIndex);
    }

    /**
     * Called each time the item's row gains focus, including repeated returns to the same row.
     */
    public interface MenuOptionsItemFocusedListener {
        void onFocused();
    }
}
