/*
 * Lets the user pick an image from the gallery, show it and upload it, and offers a resend link
 * with a countdown. createView wires the views. A tap on the image either previews it or asks for
 * storage permission and starts the picker. onActivityResult passes the result to
 * handleImagePicked. That method fills imageUri, imagePath and imageSize, and loadBitmap decodes
 * the file, rotates it by its EXIF tag and keeps it in cachedBitmap. submitSign asks for a token,
 * uploads the bitmap with it, then starts a LoginFlow carrying the returned URL. resendCode runs
 * the send-email flow and drives the 60-second countdown shown in resendView.
 */
package com.netease.mpay.oversea.country;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaFile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.api.ActionResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.channel.AppInfo;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.http.FileInfoResponse;
import com.netease.mpay.oversea.http.ImageUtils;
import com.netease.mpay.oversea.k.task.UploadTask;
import com.netease.mpay.oversea.login.BaseLoginHandler;
import com.netease.mpay.oversea.login.LoginFlow;
import com.netease.mpay.oversea.minor.PageFactory;
import com.netease.mpay.oversea.login.TokenRequestTask;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.RoundImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class UploadSignFragment extends BasePage {
    View rootView;
    private TextView deleteButton;
    private View positiveButton;
    private RoundImageView signImageView;
    private TextView resendView;

    /**
     * True only while a decoded image is shown. It decides whether a tap previews or picks, and it
     * matches the enabled state of the positive button.
     */
    private boolean hasImage = false;
    /**
     * Set by handleImagePicked and read by loadBitmap and submitSign. They hold the last pick
     * until a new one replaces them.
     */
    private Uri imageUri;
    /**
     * Byte size of the picked file, or 0 when it could not be read. It is checked against MAX_SIZE
     * and feeds the decode sample size.
     */
    private long imageSize;
    private String imagePath;

    private CountDownTimer countDownTimer;
    /**
     * Request code passed to startActivityForResult; onActivityResult only acts on this value.
     */
    private static final int REQUEST_CODE_TYPE_IMAGE = 101;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. A file must be strictly smaller to be shown.
     */
    private static final long MAX_SIZE = 10 * 1024 * 1024L;

    //保存读取的图片
    private WeakReference<Bitmap> cachedBitmap = new WeakReference<>(null);

    /**
     * A null Intent, for example from a cancelled pick, leaves every field unchanged. Otherwise
     * the path and size are resolved, the size is checked, and the image is decoded. The delete
     * button and the positive button are only turned on after a bitmap is actually decoded.
     */
    private void handleImagePicked(Intent data) {
        if (null != data) {
            imageUri = data.getData();

            //这里先提取出filepath和文件大小。
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
            // Asks the content resolver for the file path and size columns of the picked URI.
            Cursor cursor = activity.getContentResolver().query(imageUri, proj, null, null, null);
            // With no cursor, ImageUtils resolves the path and size instead.
            if (null == cursor) {

                if (null != imageUri) {
                    try {
                        imagePath = ImageUtils.getPathFromUri(activity, imageUri);
                        imageSize = ImageUtils.getFileSize(imagePath);
                    } catch (Exception e) {
                        imagePath = null;
                        imageSize = 0;
                    }
                }
                if (TextUtils.isEmpty(imagePath)) {
                    showTip(activity.getString(R.string.netease_mpay_oversea__lvu_read_file_fail));
                    return;
                }
            } else {
                // Only the first row is read. Column 0 is DATA and column 1 is SIZE, following the
                // order of proj.
                cursor.moveToFirst();
                imagePath = cursor.getString(0);
                imageSize = cursor.getLong(1);
                cursor.close();
                Logger.log("parseImagePath: " + imageSize);
            }

            if (signImageView != null) {

                // Example: a 12 MB file (12,582,912 bytes) fails this test and only the oversize
                // tip appears. The image, hasImage and the buttons stay as they were.
                if (imageSize < MAX_SIZE) {
                    //显示图片
                    Bitmap bitmap = loadBitmap(imageUri, imagePath);
                    if (bitmap != null) { //已读取到图片
                        signImageView.setImageBitmap(bitmap);
                        deleteButton.setVisibility(View.VISIBLE);
                        hasImage = true;
                        positiveButton.setEnabled(hasImage);
                    } else {
                        showTip(activity.getString(R.string.netease_mpay_oversea__lvu_read_file_fail));
                    }
                } else {
                    showTip(activity.getString(R.string.netease_mpay_oversea__lvu_photo_oversize));
                }
            }
        }
    }

    /**
     * Marks the page entry as no longer sending and re-enables the view. It then shows "tips
     * resend(60s)". The resend word gets the highlight color, and "(60s)" gets the color from the
     * transparent resource. Both share one ClickableSpan that calls resendCode.
     */
    private void showResendTips(final String tips, String resend, int textHighlightColor) {
        if (resendView != null) {
            this.pageEntry.sending = false;
            resendView.setEnabled(true);
            CharSequence text;
            try {
                int countdownColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__transparent);
                String text_ = tips + " " + resend + "(" + 60 + "s)";
                text = PermissionChecker.highlightText(text_, new int[]{textHighlightColor, countdownColor}, new String[]{resend, "(60s)"}, 0, new ClickableSpan() {
                    // Leaving updateDrawState empty keeps ClickableSpan from applying its default
                    // underline and link color, so the colors set by highlightText stay.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        resendCode();
                    }
                });

            } catch (Exception e) {
                // If highlighting throws, the text is plain and the whole view becomes the resend
                // button.
                text = tips + resend;
                resendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendCode();
                    }
                });
            }
            resendView.setText(text);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            resendView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Supplies the resend strings and the highlight color so showResendTips can build the idle,
     * clickable resend text.
     */
    private void showResendHint() {
        String resend = this.activity.getString(R.string.netease_mpay_oversea__lvu_resend);
        String tips = this.activity.getString(R.string.netease_mpay_oversea__lvu_email_resent_tips);

        int textHighlightColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        showResendTips(tips, resend, textHighlightColor);
    }


    /**
     * If permission is denied, the callback gets false and nothing else happens.
     */
    private void onImageClick() {
        if (hasImage) {
            showImagePreview();
        } else {
            //进入相册
            if (PermissionChecker.hasPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                startImagePicker();
            } else {
                PermissionRequestPage.start(this.activity, false, "android.permission.READ_EXTERNAL_STORAGE", new PermissionRequestPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            startImagePicker();
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a full-size overlay to rootView only when rootView is a ViewGroup; otherwise the tap
     * does nothing. The overlay shows the cached bitmap, or a fresh decode if the weak reference
     * was cleared. A tap on the overlay removes it.
     */
    private void showImagePreview() {
        final View previewView = SkinManager.getInstance().inflate(this.activity, R.layout.netease_mpay_oversea__lvu_image_preview, null, false);
        if (this.rootView instanceof ViewGroup) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            ((ViewGroup) this.rootView).addView(previewView, layoutParams);
            ImageView imageView = (ImageView) previewView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_content));
            Bitmap b = cachedBitmap.get() != null ? cachedBitmap.get() : loadBitmap(imageUri, imagePath);
            imageView.setImageBitmap(b);
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) UploadSignFragment.this.rootView).removeView(previewView);
                }
            });
        }
    }

    private void startImagePicker() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        // The result reaches onActivityResult with REQUEST_CODE_TYPE_IMAGE.
        activity.startActivityForResult(intent, REQUEST_CODE_TYPE_IMAGE);
    }


    /**
     * Disables resendView and starts a 60-second timer that ticks every second. The reference is
     * kept in countDownTimer so cancelCountdown can stop it.
     */
    private void startCountdown() {
        if (resendView != null) {
            resendView.setEnabled(false);
        }
        final String resend = this.activity.getString(R.string.netease_mpay_oversea__lvu_resend);
        final String tips = this.activity.getString(R.string.netease_mpay_oversea__lvu_email_resent_tips);
        final int countdownColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_countdown);
        final int textHighlightColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns the remaining milliseconds into whole seconds. Example:
                // 45,300 ms gives "45s" and 999 ms gives "0s".
                String text_ = " " + resend + "(" + millisUntilFinished / 1000 + "s)";
                if (resendView != null) {
                    CharSequence text;
                    try {
                        text = PermissionChecker.highlightText(tips + text_, new int[]{countdownColor}, new String[]{text_});
                    } catch (Exception e) {
                        text = tips + text_;
                    }
                    resendView.setText(text);
                }
            }

            @Override
            public void onFinish() {
                // When the timer ends, the idle resend text with its clickable span comes back.
                showResendTips(tips, resend, textHighlightColor);
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The countdown starts before the request is sent. Success does nothing here, so the resend
     * link stays locked until the timer ends. An error shows its message, if there is one, then
     * stops the timer and restores the resend link at once.
     */
    private void resendCode() {
        startCountdown();
        LoginFlow loginFlow = new LoginFlow(activity, new BaseLoginHandler(activity, uiHelper, loginData) {
            @Override
            public void onLoginSuccess(String s) {

            }

            @Override
            public void finishWithError(ErrorInfo error) {
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    showTip(error.message);
                }
                cancelCountdown();
                showResendHint();
            }
        });
        loginFlow.useSendEmailMode().start();
    }

    /**
     * Shows the loading dialog, then requests a token. On token success it reads the session user
     * id. If the id is empty, it stops with the read-failure tip. Each failure branch dismisses
     * the loading dialog before its tip. On success the dialog stays up until the follow-up login
     * flow reports a page.
     */
    private void submitSign() {
        LoadingDialog.getInstance().show(activity);

        TokenRequestTask tokenRequestTask = new TokenRequestTask(activity, new Callback2<ActionResult>() {
            @Override
            public void onSuccess(ActionResult result) {
                String userId = SdkManager.getSession().getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    LoadingDialog.getInstance().show(activity);
                    // Uses the cached bitmap if the weak reference still holds it; otherwise the
                    // file is decoded again.
                    Bitmap b = cachedBitmap.get();
                    if (null == b) {
                        b = loadBitmap(imageUri, imagePath);
                        if (null == b) {
                            LoadingDialog.getInstance().dismiss();
                            showTip(activity.getString(R.string.netease_mpay_oversea__lvu_read_file_fail));
                            return;
                        }
                    }
                    // Uploads with the user id, the token result data, the file path and the
                    // decoded bitmap.
                    UploadTask uploadTask = new UploadTask(activity, userId, result.data, imagePath, b, new Callback2<FileInfoResponse>() {
                        @Override
                        public void onSuccess(FileInfoResponse fileInfoResponse) {
                            if (null != fileInfoResponse && !TextUtils.isEmpty(fileInfoResponse.url)) {
                                LoginFlow loginFlow = new LoginFlow(activity, new BaseLoginHandler(activity, uiHelper, loginData) {
                                    @Override
                                    public void onLoginSuccess(String s) {
                                        LoadingDialog.getInstance().dismiss();
                                        pageManager.selectEntry(PageFactory.createPage(s, pageConfig.pageType, loginData));
                                    }
                                });

                                // The uploaded file's URL is passed into the login flow. Its
                                // result string picks the next page, as in the consent dialog.
                                loginFlow.withConsentUrl(fileInfoResponse.url).start();
                            } else {
                                LoadingDialog.getInstance().dismiss();
                                showTip(activity.getString(R.string.netease_mpay_oversea__lvu_upload_fail));
                            }
                        }

                        @Override
                        public void onError(int errCode, ErrorInfo error) {
                            LoadingDialog.getInstance().dismiss();
                            if (error != null && !TextUtils.isEmpty(error.message)) {
                                showTip(error.message);
                            } else {
                                showTip(activity.getString(R.string.netease_mpay_oversea__lvu_upload_fail));
                            }
                        }
                    });
                    uploadTask.start();
                } else {
                    LoadingDialog.getInstance().dismiss();
                    showTip(activity.getString(R.string.netease_mpay_oversea__lvu_read_file_fail));
                }
            }

            @Override
            public void onError(int errCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    showTip(error.message);
                } else {
                    // With no server message, a generic network error tip is shown.
                    showTip(activity.getString(R.string.netease_mpay_oversea__login_network_err_others));
                }

            }
        });
        tokenRequestTask.start();
    }

    //读取图片，按EXIF方向旋转，并用弱引用缓存结果
    public Bitmap loadBitmap(Uri imageUri, String imagePath) {
        // Below API 23 the image is read through its file path. From 23 on it is read through the
        // content URI. A null URI on 23 or later returns null.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                String mime = MediaFile.getMimeTypeForFile(imagePath);
                // EXIF tags 90, 180 and 270 map to those degrees. Any other tag, including the
                // default 0 when the tag is absent, leaves the image unrotated.
                int rotation = 0;
                if (mime.startsWith("image/")) {
                    int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }

                }

                Logger.log("QA", "imageSize[origin]:" + imageSize);


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The sample size comes from the stored file size, so larger files are decoded at
                // a reduced resolution chosen by ImageUtils.
                options.inSampleSize = ImageUtils.calculateSampleSize(imageSize);

                Bitmap decodeBitmap = BitmapFactory.decodeFile(imagePath, options);
                //按EXIF方向旋转
                if (rotation != 0 && decodeBitmap != null) {
                    int width = decodeBitmap.getWidth();
                    int height = decodeBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    // Produces a rotated copy. Example: a 4000x3000 decode rotated by 90 becomes
                    // 3000x4000.
                    decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, width, height, matrix, false);
                }
                if (null != decodeBitmap) {
                    // Only a successful decode replaces the cache, so a failed load keeps the
                    // previous bitmap.
                    cachedBitmap = new WeakReference<>(decodeBitmap);
                }
                return decodeBitmap;
            } catch (Exception e) {
                // Any exception while reading EXIF or decoding yields null, and the cache is left
                // as it was.
                return null;
            }
        } else if (null != imageUri) {
            AppInfo appInfo = SdkManager.getInstance().getAppInfo();
            ParcelFileDescriptor pfd = null;
            try {
                // This descriptor is used for the EXIF read on API 24 and later, and it is closed
                // in the finally block.
                pfd = appInfo.getContext().getContentResolver().openFileDescriptor(imageUri, "r");
                if (null == pfd) {
                    return null;
                }

                int rotation = 0;
                String mime = MediaFile.getMimeTypeForFile(imagePath);
                if (mime != null && mime.startsWith("image/")) {
                    ExifInterface exifInterface;
                    // The ExifInterface constructor that takes a descriptor is used only from API
                    // 24. On API 23 the EXIF data is read from the path.
                    if (Build.VERSION.SDK_INT >= 24) {
                        exifInterface = new ExifInterface(pfd.getFileDescriptor());
                    } else {
                        exifInterface = new ExifInterface(imagePath);
                    }
                    int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }

                }

                Logger.log("QA", "imageSize[origin]:" + imageSize);


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = ImageUtils.calculateSampleSize(imageSize);

                // Decoding uses a second descriptor opened from the imageUri field, not from the
                // parameter. Every caller passes that field. This descriptor is closed right after
                // decoding.
                ParcelFileDescriptor pfd_ = appInfo.getContext().getContentResolver().openFileDescriptor(this.imageUri, "r");
                Bitmap decodeBitmap = BitmapFactory.decodeFileDescriptor(pfd_.getFileDescriptor(), null, options);
                pfd_.close();
                if (rotation != 0 && decodeBitmap != null) {
                    int width = decodeBitmap.getWidth();
                    int height = decodeBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, width, height, matrix, false);
                }

                if (null != decodeBitmap) {
                    cachedBitmap = new WeakReference<>(decodeBitmap);
                }
                return decodeBitmap;
            } catch (Exception err) {
                return null;
            } finally {
                // A failure to close is only printed and does not change the returned bitmap.
                if (null != pfd) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the upload page. Each lookup goes through toSkinId, so ids resolve against the
        // active skin.
        rootView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__lvu_upload_sign, container, false);
        View backBtn = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_close));
        if (null != backBtn) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button reports a cancel result with an empty ErrorInfo to the
                    // caller's callback.
                    uiHelper.handleResult(new LoginResultHandler.CancelResult(loginData.loginType, new ErrorInfo()), loginData.getCallback());
                }
            });
        }
        signImageView = (RoundImageView) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_upload_image));
        if (signImageView != null) {
            signImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick();
                }
            });
        }
        resendView = (TextView) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_email_resent));
        positiveButton = rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__positive_button));
        if (null != positiveButton) {
            // Starts disabled; handleImagePicked enables it after a bitmap is shown, and the
            // delete button disables it again.
            positiveButton.setEnabled(false);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSign();
                }
            });
        }
        deleteButton = (TextView) rootView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__lvu_image_delte));
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete restores the placeholder drawable and clears hasImage, so the next tap
                // opens the picker. The stored path, size and cached bitmap are left in place
                // until a new pick replaces them.
                signImageView.setImageResource(SkinManager.getInstance().toSkinId(R.drawable.netease_mpay_oversea__minor_img_upload));
                deleteButton.setVisibility(View.GONE);
                hasImage = false;
                positiveButton.setEnabled(false);
            }
        });
        //配置中已有路径时，立即重新发送并开启倒计时
        if (!TextUtils.isEmpty(this.pageConfig.imagePath)) {
            resendCode();
        } else {
            showResendHint();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled pick reaches handleImagePicked and stops
        // at its null-Intent check.
        switch (requestCode) {
            case REQUEST_CODE_TYPE_IMAGE:
                handleImagePicked(data);
                break;
            default:
                break;
        }
    }
}
