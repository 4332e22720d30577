package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.data.DataManager;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;
import com.netease.unisdk.gmbridgelib.R;

import org.json.JSONObject;

import java.util.List;
import java.util.Set;

/**
 * 游戏界面上的GM悬浮按钮：点开为菜单（gmtoken数据中的menus，外加关闭项），有新消息的菜单显示红点
 */
public class FloatWindow {
    private final Activity mActivity;
    private final GmBridge mGmBridge;
    private final int mGravity;
    private View mRoot;
    private View mRed;
    private LinearLayout mMenus;

    public FloatWindow(Context context, GmBridge gmBridge, int gravity) {
        mActivity = (Activity) context;
        mGmBridge = gmBridge;
        mGravity = gravity;
    }

    private void attach() {
        if (mRoot != null) {
            return;
        }
        mRoot = LayoutInflater.from(mActivity).inflate(R.layout.uni_gm_float_window, null);
        mRed = mRoot.findViewById(R.id.uni_gm_float_red);
        mMenus = (LinearLayout) mRoot.findViewById(R.id.uni_gm_float_menus);
        mRoot.findViewById(R.id.uni_gm_float_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenus.getVisibility() == View.VISIBLE) {
                    mMenus.setVisibility(View.GONE);
                } else if (mGmBridge.getDataManager().getMenus() == null) {
                    mGmBridge.requestMenus();
                } else {
                    showExpandLayout();
                }
            }
        });
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRoot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
    }

    public void show() {
        attach();
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
            mMenus.setVisibility(View.GONE);
        }
    }

    public void showExpandLayout() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
                fillMenus();
                mMenus.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showRed(Set<String> redIds) {
        attach();
        mRed.setVisibility(redIds.isEmpty() ? View.GONE : View.VISIBLE);
        if (mMenus.getVisibility() == View.VISIBLE) {
            fillMenus();
        }
    }

    private void fillMenus() {
        mMenus.removeAllViews();
        final DataManager dataManager = mGmBridge.getDataManager();
        List<JSONObject> menus = dataManager.getMenus();
        Set<String> redIds = dataManager.getRedIds();
        if (menus != null) {
            for (final JSONObject menu : menus) {
                final String menuId = menu.optString("menu_id");
                addItem(menu.optString("name"), redIds.contains(menuId)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMenus.setVisibility(View.GONE);
                        dataManager.removeRedId(menuId);
                        showRed(dataManager.getRedIds());
                        mGmBridge.openGMPage(menu.optString("refer"));
                    }
                });
            }
        }
        I18nInfo i18n = I18nManager.getI18nInfo();
        String close = i18n != null ? i18n.mFloatClose : mActivity.getString(R.string.uni_gm_float_close);
        addItem(close, false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseAlert();
            }
        });
    }

    private TextView addItem(String text, boolean red) {
        TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.uni_gm_float_item, mMenus, false);
        item.setText(text);
        item.setCompoundDrawablesWithIntrinsicBounds(0, 0, red ? R.drawable.uni_gm_red_dot : 0, 0);
        mMenus.addView(item);
        return item;
    }

    // 确认后隐藏悬浮按钮
    private void showCloseAlert() {
        I18nInfo i18n = I18nManager.getI18nInfo();
        String title = i18n != null ? i18n.mFloatAlertTittle1 : mActivity.getString(R.string.uni_gm_float_alert_title);
        String message = i18n != null ? i18n.mFloatAlertTittle2 : mActivity.getString(R.string.uni_gm_float_alert_message);
        String ok = i18n != null ? i18n.mFloatAlertOk : mActivity.getString(android.R.string.ok);
        String cancel = i18n != null ? i18n.mFloatAlertCancel : mActivity.getString(android.R.string.cancel);
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mGmBridge.setFloatBtnVisible(false);
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }
}
