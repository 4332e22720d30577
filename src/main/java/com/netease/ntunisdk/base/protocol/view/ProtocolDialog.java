package com.netease.ntunisdk.base.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The user agreement, page by page (a swipe on the text or the arrows turn pages). A user who has
 * to agree accepts, which is remembered for the uid, or refuses, which ends the app; shown by force
 * it only has a confirm button. Its views are found by name (layout unisdk_protocol_view).
 */
public class ProtocolDialog extends Dialog implements View.OnClickListener {
    private final TextView mTitle;
    private final TextView mPage;
    private final ProtocolContentView mContent;
    private final TextView mLeft;
    private final TextView mRight;
    private final TextView mAccept;
    private final TextView mReject;
    private final TextView mConfirm;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mPages = new ArrayList<String>();
    private final Runnable mPaginate = new Runnable() {
        @Override
        public void run() {
            paginate();
        }
    };
    private ProtocolProvider mProvider;
    private String mUid;
    private String mText = "";
    private int mPageIndex;

    public ProtocolDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(ResUtils.getResId(activity, "unisdk_protocol_view", "layout"));
        mTitle = find("unisdk_protocol_title_tv");
        mPage = find("unisdk_protocol_page_tv");
        mContent = find("unisdk_protocol_tv");
        mLeft = find("unisdk_protocol_left_btn");
        mRight = find("unisdk_protocol_right_btn");
        mAccept = find("unisdk_protocol_accept_btn");
        mReject = find("unisdk_protocol_reject_btn");
        mConfirm = find("unisdk_protocol_confirm_btn");
        mContent.setDialog(this);
        for (View v : new View[]{mLeft, mRight, mAccept, mReject, mConfirm}) {
            v.setOnClickListener(this);
        }
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String id) {
        return (T) findViewById(ResUtils.getResId(getContext(), id, "id"));
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setProvider(ProtocolProvider provider) {
        mProvider = provider;
    }

    public void seProtocolGlobalInfo(GlobalInfo info) {
        if (info == null) {
            return;
        }
        setText(mTitle, info.title);
        setText(mConfirm, info.confirm);
        setText(mAccept, info.accept);
        setText(mReject, info.reject);
    }

    private static void setText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    public void show(String text, boolean force) {
        mText = text == null ? "" : text;
        mPageIndex = 0;
        mAccept.setVisibility(force ? View.GONE : View.VISIBLE);
        mReject.setVisibility(force ? View.GONE : View.VISIBLE);
        mConfirm.setVisibility(force ? View.VISIBLE : View.GONE);
        show();
        mContent.post(mPaginate);
    }

    /** Back from the background: the pages are laid out again for the window's size now. */
    public void resume() {
        if (isShowing()) {
            mContent.post(mPaginate);
        }
    }

    public void prePage() {
        showPage(mPageIndex - 1);
    }

    public void nextPage() {
        showPage(mPageIndex + 1);
    }

    private StaticLayout layout(String text) {
        return new StaticLayout(text, mPaint, mContent.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    private void paginate() {
        if (mContent.getWidth() <= 0) {
            return;
        }
        StaticLayout all = layout(mText);
        int lines = all.getLineCount();
        int perPage = Math.max(1, mContent.getHeight() * lines / Math.max(1, all.getHeight()));
        mPages.clear();
        for (int line = 0; line < lines; line += perPage) {
            mPages.add(mText.substring(all.getLineStart(line), all.getLineStart(Math.min(lines, line + perPage))));
        }
        showPage(Math.min(mPageIndex, mPages.size() - 1));
    }

    private void showPage(int index) {
        if (index < 0 || index >= mPages.size()) {
            return;
        }
        mPageIndex = index;
        mContent.setLayout(layout(mPages.get(index)));
        mPage.setText((index + 1) + "/" + mPages.size());
        mLeft.setEnabled(index > 0);
        mRight.setEnabled(index < mPages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v == mLeft) {
            prePage();
        } else if (v == mRight) {
            nextPage();
        } else if (v == mAccept) {
            mProvider.saveConfirmByUid(mUid);
            dismiss();
        } else if (v == mReject) {
            dismiss();
            ProtocolManager.killProcess(getContext());
        } else {
            dismiss();
        }
    }
}
