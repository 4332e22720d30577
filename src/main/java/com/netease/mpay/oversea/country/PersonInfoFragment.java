/*
 * Collects a user's country and birth month and year, confirms them, and hands them to a login
 * flow. createView binds the location row, the two date fields and the positive button. Country
 * codes are read from the shared session and fetched with a LoginTask when that list is null or
 * empty. Tapping the location row opens a popup list that is built once, and picking an item
 * stores selectedCounty. DateFieldWatcher instances chain the month and year fields, and the
 * button validates both choices before a confirm dialog starts LoginFlow.
 */
package com.netease.mpay.oversea.country;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.minor.CountryCode;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.minor.api.MinorConfigResult;
import com.netease.mpay.oversea.login.BaseLoginHandler;
import com.netease.mpay.oversea.login.LoginFlow;
import com.netease.mpay.oversea.login.LoginTask;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler.CancelResult;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.WindowUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonInfoFragment extends BasePage {

    private View locationView;
    private ToggleButton locationToggle;
    /**
     * Mirrors the location toggle's checked state; the popup's dismiss listener resets it to
     * false.
     */
    boolean popupShowing = false;
    /**
     * Built on the first showCountyPopup call and reused afterwards.
     */
    private PopupWindow popupWindow;
    private int popupMargin;
    /**
     * Stays null until an item is picked from the popup; while null, the positive button shows a
     * tip instead of proceeding.
     */
    private CountryCode selectedCounty;
    private TextView locationNameView;

    private EditText yearInput;
    private EditText monthInput;

    /**
     * Holds one watcher per date field, month first and then year; onKeyEvent forwards backspace
     * to every entry, but only the focused field reacts.
     */
    private ArrayList<DateFieldWatcher> dateWatchers = new ArrayList<DateFieldWatcher>();
    private View dateView;

    /**
     * Caps the length of a date field and moves focus to the next field when it is full,
     * or back to the previous one when backspace is pressed on an empty field.
     */
    private static class DateFieldWatcher implements TextWatcher{

        EditText previousInput;
        EditText currentInput;
        EditText nextInput;

        /**
         * Text length after the last change; onTextChanged compares against it to tell insertions
         * from deletions.
         */
        private int lastLength;
        /**
         * Set when the latest change did not make the text longer, so deletions never truncate or
         * move focus.
         */
        private boolean suppressChange = false;
        int maxLength;

        public DateFieldWatcher(EditText previousInput, EditText currentInput, EditText nextInput, int maxLength) {
            this.previousInput = previousInput;
            this.currentInput = currentInput;
            this.nextInput = nextInput;
            this.maxLength = maxLength;
        }

        /**
         * Does nothing unless this watcher's field has focus; on an empty field with a previous
         * field, focus moves back with the cursor at the end, so backspace on an empty year
         * returns to the month.
         */
        public void handleBackspace() {
            if (!currentInput.hasFocus()) {
                return;
            }
            if (TextUtils.isEmpty(currentInput.getText()) && previousInput != null) {
                currentInput.clearFocus();
                previousInput.requestFocus();
                previousInput.setSelection(previousInput.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Updated before the checks so the nested call caused by setText below compares
            // against the over-long length.
            lastLength = currentInput.getText().length();
            if (!suppressChange) {
                if (lastLength > maxLength) {
                    // setText re-enters this watcher, and the shorter text makes onTextChanged set
                    // suppressChange, so the nested call neither truncates again nor moves focus.
                    // Example: pasting "123" into the month (max 2) leaves "12" with the cursor at
                    // 2 and focus unchanged.
                    currentInput.setText(s.subSequence(0, maxLength));
                    currentInput.setSelection(maxLength);
                } else if (lastLength == maxLength && nextInput != null) {
                    currentInput.clearFocus();
                    nextInput.requestFocus();
                    nextInput.setSelection(nextInput.getText().length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Deletions do not trigger truncation or focus moves
            suppressChange = s.length() <= lastLength;
        }
    }

    /**
     * Month has no previous field and advances to the year after 2 digits; the year steps back to
     * the month and allows 4 digits.
     */
    private void bindDateViews(View rootView) {
        dateView = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_date));
        monthInput = (EditText) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_date_month));
        yearInput = (EditText) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_date_year));
        addDateWatcher(null, monthInput, yearInput, 2);
        addDateWatcher(monthInput, yearInput, null, 4);
    }

    /**
     * The watcher is kept in dateWatchers for backspace handling and is also attached as the
     * field's text listener.
     */
    private void addDateWatcher(EditText previousInput, EditText currentInput, EditText nextInput, int maxLength) {
        final DateFieldWatcher watcher = new DateFieldWatcher(previousInput, currentInput, nextInput, maxLength);
        dateWatchers.add(watcher);
        currentInput.addTextChangedListener(watcher);
    }

    /**
     * The tip text embeds the country name and date, both highlighted in one color. The positive
     * button starts the login flow behind a loading dialog, and the negative listener does
     * nothing.
     */
    private void showConfirmDialog(final String date) {
        String tips = activity.getString(R.string.netease_mpay_oversea__lvu_date_confirm_tips, selectedCounty.name, date);
        int textColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        CharSequence content = tips;
        // If highlighting throws, the plain unhighlighted tips text is shown instead.
        try {
            content = PermissionChecker.highlightText(tips, new int[]{textColor, textColor},
                    new String[]{selectedCounty.name, date});
        } catch (Exception e) {
            e.printStackTrace();
        }
        String negButton = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
        String posButton = activity.getString(R.string.netease_mpay_oversea__lvu_confirm);
        DialogHelper.AlertDialogs.dialog(activity, content, posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialog.getInstance().show(activity);
                // The birthday is passed as the "MM-yyyy" string along with the country code. On
                // success, the next page is created from nextState using the same page type and
                // loginData.
                LoginFlow loginFlow = new LoginFlow(activity,
                        new BaseLoginHandler(activity, uiHelper, loginData) {
                            @Override
                            public void onLoginSuccess(String nextState) {
                                LoadingDialog.getInstance().dismiss();
                                pageManager.selectEntry(PageFactory.createPage(nextState, pageConfig.pageType, loginData));
                            }
                        }).withBirthday(date, selectedCounty.code);
                loginFlow.start();
            }
        }, negButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).execute();
    }

    /**
     * The first call inflates the list and builds an adapter over the current session country
     * list. The popup width is taken from the anchor view at that moment and its height comes from
     * a dimension resource.
     */
    private void showCountyPopup(View view) {
        if (view == null) {
            return;
        }
        if (popupWindow == null) {
            View countriesView = LayoutInflater.from(activity).inflate(SkinManager.getInstance()
                    .toSkinId(R.layout.netease_mpay_oversea__lvu_counties), null);
            RecyclerView contentView = (RecyclerView) countriesView
                    .findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_content));
            contentView.setLayoutManager(new LinearLayoutManager(activity));
            contentView.setAdapter(new CountryListAdapter(activity, getCounties(),
                    new CountryListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, CountryCode countryCode) {
                            // Dismissing first runs the dismiss listener, which clears
                            // popupShowing and unchecks the toggle. The label then switches from
                            // the hint color to the normal input color and shows the chosen name.
                            popupWindow.dismiss();
                            selectedCounty = countryCode;
                            if (locationNameView != null) {
                                locationNameView.setTextColor(SkinManager.getInstance()
                                        .getColor(R.color.netease_mpay_oversea__popup_inputbox_text));
                                locationNameView.setText(countryCode.name);
                            }
                        }
                    }));
            popupWindow = new PopupWindow(activity);
            popupWindow.setWidth(view.getWidth());
            int height = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__lvu_panel_height);
            popupWindow.setHeight(height);
            popupWindow.setContentView(countriesView);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupShowing = false;
                    if (locationToggle != null) {
                        locationToggle.setChecked(false);
                    }
                }
            });
            popupMargin = SkinManager.getInstance()
                    .getDimensionOffsetById(R.dimen.netease_mpay_oversea__margin_5);
        }
        // A popup that is already visible is not shown again.
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(view, 0, popupMargin);
        Logger.log(" popupWindow.showAsDropDown");
    }

    /**
     * On success, the fetched codes are stored in the session so later getCounties calls see them;
     * the popup is not opened, so the user taps the row again. On error, a cancel result carrying
     * the error is sent to the login callback.
     */
    private void loadCounties() {
        LoadingDialog.getInstance().show(activity);
        LoginTask loginTask = new LoginTask(activity, new Callback2<MinorConfigResult>() {
            @Override
            public void onError(int i, ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                uiHelper.handleResult(new CancelResult(loginData.loginType, errorInfo), loginData.getCallback());
            }

            @Override
            public void onSuccess(MinorConfigResult minorConfigResult) {
                SdkManager.getSession().setCountryCodes(minorConfigResult.countryCodes);
                LoadingDialog.getInstance().dismiss();
            }
        });
        loginTask.start();
    }

    /**
     * Returns the entered birth date as "MM-yyyy", or an empty string if it is invalid or in the future.
     */
    private String buildBirthDate() {
        // Empty or non-numeric input makes parseInt throw, and the catch turns that into "".
        try {
            int month = Integer.parseInt(monthInput.getText().toString());
            if (month > 12 || month < 1) {
                return "";
            }
            int year = Integer.parseInt(yearInput.getText().toString());
            Calendar calendar = Calendar.getInstance();
            int maxYear = calendar.get(Calendar.YEAR);
            // The year must lie between 200 years ago and the current year inclusive.
            if (maxYear < year || year < maxYear - 200) {
                return "";
            }
            if (maxYear == year) {
                // Calendar.MONTH is zero-based, hence the +1. Example: in March (2 + 1 = 3),
                // entering month 5 of the current year returns "".
                if (calendar.get(Calendar.MONTH) + 1 < month) {
                    return "";
                }
            }
            // Pads single-digit months, so month 5 and year 1990 give "05-1990".
            String monthText = month < 10 ? "0" + month : "" + month;
            return monthText + "-" + year;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * May return null or an empty list before loadCounties has succeeded; callers check both.
     */
    private ArrayList<CountryCode> getCounties() {
        return SdkManager.getSession().getCountryCodes();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = SkinManager.getInstance().inflate(activity,
                R.layout.netease_mpay_oversea__lvu_person_info, container, false);
        locationView = rootView.findViewById(SkinManager.getInstance()
                .toSkinId(R.id.netease_mpay_oversea__lvu_location));
        locationToggle = (ToggleButton) rootView.findViewById(SkinManager.getInstance()
                .toSkinId(R.id.netease_mpay_oversea__lvu_location_select));
        View close = rootView.findViewById(SkinManager.getInstance()
                .toSkinId(R.id.netease_mpay_oversea__lvu_close));
        // Closing reports a cancel result with an empty ErrorInfo through the login callback.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHelper.handleResult(new CancelResult(loginData.loginType, new ErrorInfo()),
                            loginData.getCallback());
                }
            });
        }

        if (locationToggle != null) {
            // Restores the toggle from popupShowing when the view is recreated.
            locationToggle.setChecked(popupShowing);
        }
        if (locationView != null) {
            locationNameView = (TextView) locationView.findViewById(SkinManager.getInstance()
                    .toSkinId(R.id.netease_mpay_oversea__lvu_location_name));
            // Shows the hint in the tip color until a country is picked.
            locationNameView.setTextColor(SkinManager.getInstance()
                    .getColor(R.color.netease_mpay_oversea__popup_inputbox_text_tips));
            locationNameView.setText(activity.getString(R.string.netease_mpay_oversea__lvu_location_hint));
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowUtils.hideKeyboard(activity);
                    // Without a country list, this fetches one instead of opening the popup.
                    if (getCounties() == null || getCounties().size() == 0) {
                        loadCounties();
                        return;
                    }
                    // Flips the toggle and records its new state; showCountyPopup then shows the
                    // list or returns early if it is already visible.
                    locationToggle.setChecked(!popupShowing);
                    popupShowing = locationToggle.isChecked();
                    showCountyPopup(locationView);
                }
            });
        }


        bindDateViews(rootView);
        View button = rootView.findViewById(SkinManager.getInstance()
                .toSkinId(R.id.netease_mpay_oversea__positive_button));
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The country is checked before the date, so only one tip shows per press.
                    if (selectedCounty == null) {
                        showTip(activity.getString(R.string.netease_mpay_oversea__lvu_location_tips));
                        return;
                    }

                    String date = buildBirthDate();
                    if (TextUtils.isEmpty(date)) {
                        showTip(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                        return;
                    }
                    showConfirmDialog(date);
                }
            });
        }

        // Prefetches the country list when the page is built so the first tap can open the popup
        // directly.
        if (getCounties() == null || getCounties().size() == 0) {
            loadCounties();
        }

        return rootView;
    }

    /**
     * Reacts only to the key-down of DEL. Each watcher gets the event, but only the focused one
     * with empty text moves focus.
     */
    @Override
    public void onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    for (DateFieldWatcher watcher : dateWatchers) {
                        watcher.handleBackspace();
                    }
                    break;
            }
        }
    }

    /**
     * A touch-down outside the date area hides the keyboard. Inside it, focus goes to the month if
     * the month is empty or already focused, otherwise to the year with the cursor at the end, and
     * the keyboard is shown. Example: with the month filled as "07" and focus elsewhere, the year
     * field is focused.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(dateView== null){
                return;
            }
            if(WindowUtils.isTouchOutsideView(dateView, event)){
                WindowUtils.hideKeyboard(activity);
                return;
            }
            if(monthInput==null || yearInput==null){
                return;
            }
            String mm = monthInput.getText().toString();
            boolean monthEmpty = TextUtils.isEmpty(mm);
            if(monthEmpty || monthInput.hasFocus()){
                if (!monthInput.hasFocus()) {
                    monthInput.requestFocus();
                }
                WindowUtils.showKeyboard(activity, monthInput);
            } else{
                String yyyy = yearInput.getText().toString();
                if (!yearInput.hasFocus()) {
                    yearInput.requestFocus();
                    // The cursor is placed only when focus actually moves, so a position the user
                    // already chose in the year is kept.
                    yearInput.setSelection(yyyy.length());
                }
                WindowUtils.showKeyboard(activity, yearInput);
            }
        }
    }
}
