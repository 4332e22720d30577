/*
 * Shows a feedback form for the stored login and sends the typed text through FeedbackTask, then
 * reports the outcome to the callback that came with the launching intent. onCreate must read the
 * intent data and find a valid stored login before it builds any view; if either is missing it
 * reports failure at once and wires nothing else. The submit button and the editor's done action
 * both go through submitFeedback, while skip and back both go through notifyFailure. On success,
 * submitCallback ends the page; on error it shows the server message and leaves the form open for
 * another try.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.feedback.FeedbackTask;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.WindowUtils;

public class FeedbackPage extends ActivityHandler {
    /**
     * Assigned only after the login check passes, and submitFeedback is reachable only from
     * listeners set after that point.
     */
    private EditText inputEditor;
    /**
     * Parcelable read from the "data" bundle inside the intent's "data" extra; it stays null when
     * that extra is missing or unreadable.
     */
    private TransmissionData.FeedbackData feedback = null;
    private LoginInfo userInfo;
    private Callback2<Void> submitCallback;

    public FeedbackPage(Activity activity) {
        super(activity);
    }

    private void showToast(String msg) {
        DialogHelper.AlertDialogs.toast(activity, msg).execute();
    }

    private void submitFeedback() {
        String feedback = inputEditor.getText().toString().trim();
        // The text is sent only when PermissionChecker.isEmailValid accepts it; otherwise a toast
        // shows the editor title string and nothing is sent.
        if (PermissionChecker.isEmailValid(feedback)) {
            // Sends the game id, the stored uid and token, and the trimmed text; the result comes
            // back through submitCallback.
            FeedbackTask task = new FeedbackTask(activity, SdkManager.getInstance().getGameId(), userInfo.uid, userInfo.token, feedback, submitCallback);
            task.start();
        } else {
            DialogHelper.AlertDialogs.toast(activity, activity.getString(R.string.netease_mpay_oversea__improve_user_experience_editor_title)).execute();
        }
    }

    /**
     * Used by skip, back and failed setup: finishes the helper when set, then calls onFailure if
     * the feedback data carried a callback.
     */
    private void notifyFailure() {
        if (helper != null) {
            helper.finish();
        }
        if (feedback != null && feedback.getCallback() != null) {
            feedback.getCallback().onFailure();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        // A missing extra makes params null and the call throws; the exception is logged and
        // feedback stays null.
        try {
            Bundle params = intent.getBundleExtra("data");
            feedback = params.getParcelable("data");
        } catch (Exception e) {
            Logger.log(e);
        }
        // The stored login is read only when the intent data arrived, so a null feedback also
        // gives a null userInfo and takes the failure path.
        userInfo = feedback != null ? new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo() : null;
        if (userInfo == null || !userInfo.isValid()) {
            notifyFailure();
            return;
        }
        submitCallback = new Callback2<Void>() {

            @Override
            public void onError(int result, ErrorInfo error) {
                // The toast appears only for a non-empty message, so an error with no text shows
                // nothing.
                if (error != null && (!TextUtils.isEmpty(error.message))) {
                    showToast(error.message);
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (helper != null) {
                    helper.finish();
                }
                if (feedback != null && feedback.getCallback() != null) {
                    feedback.getCallback().onSuccess();
                }
            }
        };
        activity.setContentView(R.layout.netease_mpay_oversea__feedback);
        activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFailure();
            }
        });
        activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        inputEditor = (EditText) activity.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__input));
        inputEditor.setOnEditorActionListener(new WindowUtils.EditorActionListener() {

            @Override
            protected void onEditorDone(TextView input) {
                submitFeedback();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        notifyFailure();
        // Back is handled like skip, and true is returned to the caller.
        return true;
    }
}
