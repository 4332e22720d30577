/*
 * Renders a share image made of a background chosen by the SDK's current language, one centred
 * line of content text, the title, an optional subtitle and the app icon. getBitmap delegates to
 * createImage, which decodes the background and copies it into a mutable ARGB_8888 bitmap so that
 * a Canvas can draw on it. All text is white in the default typeface, and every position is a
 * fixed pixel coordinate that does not depend on the background's size.
 */
package com.netease.mpay.oversea.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.skin.SkinManager;

public class TransferImageBuilder implements ImageProvider {


    private String title;
    private String subtitle;
    private String content;

    public TransferImageBuilder(String title, String subtitle, String content) {
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
    }

    /**
     * Draws one line of white text with its baseline at y, without wrapping.
     */
    private void drawText(Canvas canvas, float size, String s, float x, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(0xFFFFFFFF);
        paint.getFontMetrics();

        canvas.drawText(s, x, y, paint);
        canvas.save();
        canvas.restore();
    }

    private int getBackgroundResId() {
        // Fifteen language cases each map to their own background resource; EN and the fallback
        // share the en_us image.
        switch (SdkManager.getInstance().getLanguage()) {
            case ZH_CN:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_cn;
            case ZH_HK:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_hk;
            case ZH_TW:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_tw;
            case EN:
                return R.drawable.netease_mpay_oversea__bg_transfer_en_us;
            case JA:
                return R.drawable.netease_mpay_oversea__bg_transfer_ja_jp;
            case KO:
                return R.drawable.netease_mpay_oversea__bg_transfer_ko_kr;
            case PT:
                return R.drawable.netease_mpay_oversea__bg_transfer_pt_pt;
            case RU:
                return R.drawable.netease_mpay_oversea__bg_transfer_ru_ru;
            case DE:
                return R.drawable.netease_mpay_oversea__bg_transfer_de_de;
            case ES:
                return R.drawable.netease_mpay_oversea__bg_transfer_es_es;
            case TH:
                return R.drawable.netease_mpay_oversea__bg_transfer_th_th;
            case VI:
                return R.drawable.netease_mpay_oversea__bg_transfer_vi_vn;
            case TR:
                return R.drawable.netease_mpay_oversea__bg_transfer_tr_tr;
            case HI:
                return R.drawable.netease_mpay_oversea__bg_transfer_hi_in;
            case IN: //Bahasa Indonesia
                return R.drawable.netease_mpay_oversea__bg_transfer_in_id;
            default:
                return R.drawable.netease_mpay_oversea__bg_transfer_en_us;// 如果未找到，则采用英文的背景图
        }
    }

    @Override
    public Bitmap getBitmap() {
        return createImage();
    }

    public Bitmap createImage() {
        Bitmap appIcon = SdkManager.getInstance().getAppInfo().getIconBitmap();
        // decodeResource returns an immutable bitmap, and a Canvas cannot be created on one, so it
        // is copied with mutable set to true first.
        Bitmap image = BitmapFactory.decodeResource(SkinManager.getInstance().getDefaultResources(), getBackgroundResId()).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(36F);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xFFFFFFFF);

        StaticLayout layout = null;
        // StaticLayout.Builder exists only from API 23; older devices use the constructor with the
        // same 850-pixel width, centring and 1.0 line spacing.
        if (Build.VERSION.SDK_INT >= 23) {
            // In this branch content is kept to at most one line, while the constructor below sets
            // no line limit; content must be non-null because its length is read.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, 850);
            builder.setAlignment(Layout.Alignment.ALIGN_CENTER).setLineSpacing(0, 1F).setMaxLines(1);
            layout = builder.build();
        } else {
            layout = new StaticLayout(content, textPaint, 850, Layout.Alignment.ALIGN_CENTER, 1F, 0, false);
        }

        // Moves the origin down 44 pixels so the layout's top sits at y = 44; the reverse
        // translate restores the origin for the absolute coordinates that follow.
        canvas.translate(0F, 44F);
        layout.draw(canvas);
        canvas.save();
        canvas.restore();
        canvas.translate(0F, -44F);

        // The title baseline sits at (242, 444) in 36-pixel text; a non-empty subtitle goes lower,
        // at (88, 512), in 22-pixel text.
        drawText(canvas, 36F, title, 242F, 444F);
        if (!TextUtils.isEmpty(subtitle)) {
            drawText(canvas, 22F, subtitle, 88F, 512F);
        }

        canvas.save();
        if (appIcon != null && !appIcon.isRecycled()) {
            // The icon is scaled into a 120 by 120 box from (674, 384) to (794, 504); a null or
            // recycled icon is skipped, and the image is returned without it.
            canvas.drawBitmap(appIcon, null, new RectF(674F, 384F, 794F, 504F), null);
        }
        return image;
    }
}
