/*
 * Builds the text, icon and text colour for a login-type button in two looks, chosen by the
 * inChannel flag: a channel look and a switch look. iconFor and buttonFor each show UNKNOWN as
 * GUEST. They ask the SdkManager session for a drawable, label and colour for the type, and fall
 * back to the fixed resource ids that ButtonStyle picks for that type. While SkinManager reports
 * an active skin, the icon id is mapped into the skin and loaded from skin resources, and text and
 * colours come from the skin manager's default resources. Results are returned as ButtonInfo,
 * which ButtonState and ButtonLabel can wrap with extra fields for callers.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.WindowUtils;

/**
 * Pairs a login type with caller-defined data of type Data; the static iconFor and buttonFor below
 * read neither field.
 */
public class LoginButtonFactory<Data> {
    /**
     * Public and non-final, unlike loginType, so callers may replace it after construction.
     */
    public Data data;

    /**
     * Immutable result of iconFor and buttonFor: display text, a ready drawable, and a colour
     * already resolved by WindowUtils.getCompatColor rather than a resource id.
     */
    static public class ButtonInfo {
        private Drawable icon;
        private String text;
        private int textColor;
        /**
         * Stores -1 as the colour; iconFor builds its result this way, so its results carry no
         * colour of their own.
         */
        public ButtonInfo(String text, Drawable icon) {
            this(text,icon, -1);
        }
        public ButtonInfo(String text, Drawable icon, int color) {
            this.icon = icon;
            this.text = text;
            this.textColor = color;
        }
        public Drawable getIcon() {
            return icon;
        }
        public String getText() {
            return text;
        }
        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * How a button should be shown: its info, a title held apart from info's text, and enabled and
     * visible flags; every field is final.
     */
    static public class ButtonState {
        final public ButtonInfo info;
        final public String title;
        final public boolean enabled;
        final public boolean visible;
        public ButtonState(ButtonInfo info, String title, boolean enabled, boolean visible) {
            this.info = info;
            this.title = title;
            this.enabled = enabled;
            this.visible = visible;
        }
    }

    /**
     * Resource ids for one login type: a small icon read by iconFor, a large icon read by
     * buttonFor, a label string and a text colour. -1 marks an icon that the type does not have.
     */
    static public class ButtonStyle {
        final public int iconSmallRes;
        final public int iconRes;
        final public int textRes;
        final public int textColorRes;
        /**
         * textColor is a colour resource id, not a colour value; buttonFor resolves it through
         * WindowUtils.getCompatColor.
         */
        ButtonStyle(int iconSmallRes, int iconRes, int textRes, int textColor) {
            this.iconSmallRes = iconSmallRes;
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.textColorRes = textColor;
        }

        /**
         * Look used when inChannel is false. Types with no case here, including MORE and
         * QUICK_LOGIN, which only channelStyle handles, get the default entry: no icons and the
         * unknown label.
         */
        static private ButtonStyle switchStyle(LoginType type) {
            switch (type) {
                case GUEST:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_guest_small,
                        R.drawable.netease_mpay_oversea__switch_login_guest,
                        R.string.netease_mpay_oversea__guest,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case GOOGLE:
                    // The GOOGLE entry depends on live session state, so one type can yield the
                    // Play Games look on one call and the Google look on another. A new style is
                    // built on every call, so the latest state is read each time.
                    if (SdkManager.getSession().isGoogleGamesOnly()) {
                        return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_playgames_small,
                            R.drawable.netease_mpay_oversea__switch_login_playgames,
                            R.string.netease_mpay_oversea__google_play_games,
                            R.color.netease_mpay_oversea__button_font_03
                        );
                    }  else {
                        return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_google_small,
                            R.drawable.netease_mpay_oversea__switch_login_google,
                            R.string.netease_mpay_oversea__google,
                            R.color.netease_mpay_oversea__button_font_02
                        );
                    }
                case FACEBOOK:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_facebook_small,
                            R.drawable.netease_mpay_oversea__switch_login_facebook,
                            R.string.netease_mpay_oversea__facebook,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case VK:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_vk_small,
                        R.drawable.netease_mpay_oversea__switch_login_vk,
                        R.string.netease_mpay_oversea__vk,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case TWITTER:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_twitter_small,
                            R.drawable.netease_mpay_oversea__switch_login_twitter,
                            R.string.netease_mpay_oversea__twitter,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                // LINE and LINE_GAME share one look.
                case LINE:
                case LINE_GAME:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_line_small,
                            R.drawable.netease_mpay_oversea__switch_login_line,
                            R.string.netease_mpay_oversea__line,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case STEAM:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__switch_login_steam_small,
                            R.drawable.netease_mpay_oversea__switch_login_steam,
                            R.string.netease_mpay_oversea__steam,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case PSN:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_psn_small,
                        R.drawable.netease_mpay_oversea__switch_login_psn,
                        R.string.netease_mpay_oversea__psn,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case NINTENDO:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_nintendo_small,
                        R.drawable.netease_mpay_oversea__switch_login_nintendo,
                        R.string.netease_mpay_oversea__nintendo,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case WECHAT:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_wechat_small,
                        R.drawable.netease_mpay_oversea__switch_login_wechat,
                        R.string.netease_mpay_oversea__wechat,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case DMM:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_dmm_small,
                        R.drawable.netease_mpay_oversea__switch_login_dmm,
                        R.string.netease_mpay_oversea__dmm,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case AMAZON:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__switch_login_amazon_small,
                        R.drawable.netease_mpay_oversea__switch_login_amazon,
                        R.string.netease_mpay_oversea__amazon,
                        R.color.netease_mpay_oversea__button_font_01
                    );
                // INHERIT has only a large icon; its small-icon id is -1.
                case INHERIT:
                    return new ButtonStyle(
                            -1,
                            R.drawable.netease_mpay_oversea__switch_login_transfer,
                            R.string.netease_mpay_oversea__inherit,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                // Default entry with both icon ids -1 and the unknown label.
                default:
                    return new ButtonStyle(
                        -1,
                        -1,
                        R.string.netease_mpay_oversea__unknown,
                        R.color.netease_mpay_oversea__button_font_01
                    );
            }
        }

        /**
         * Look used when inChannel is true. It has the same text and colour choices as switchStyle
         * but channel drawables, and it adds entries for MORE and QUICK_LOGIN.
         */
        static private ButtonStyle channelStyle(LoginType type) {
            switch (type) {
                case GUEST:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_guest_small,
                        R.drawable.netease_mpay_oversea__channel_login_guest,
                        R.string.netease_mpay_oversea__guest,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case GOOGLE:
                    if (SdkManager.getSession().isGoogleGamesOnly()) {
                        return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_playgames_small,
                            R.drawable.netease_mpay_oversea__channel_login_playgames,
                            R.string.netease_mpay_oversea__google_play_games,
                            R.color.netease_mpay_oversea__button_font_03
                        );
                    }  else {
                        return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_google_small,
                            R.drawable.netease_mpay_oversea__channel_login_google,
                            R.string.netease_mpay_oversea__google,
                            R.color.netease_mpay_oversea__button_font_02
                        );
                    }
                case FACEBOOK:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_facebook_small,
                            R.drawable.netease_mpay_oversea__channel_login_facebook,
                            R.string.netease_mpay_oversea__facebook,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case VK:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_vk_small,
                        R.drawable.netease_mpay_oversea__channel_login_vk,
                        R.string.netease_mpay_oversea__vk,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case TWITTER:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_twitter_small,
                            R.drawable.netease_mpay_oversea__channel_login_twitter,
                            R.string.netease_mpay_oversea__twitter,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case LINE:
                case LINE_GAME:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_line_small,
                            R.drawable.netease_mpay_oversea__channel_login_line,
                            R.string.netease_mpay_oversea__line,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case STEAM:
                    return new ButtonStyle(
                            R.drawable.netease_mpay_oversea__channel_login_steam_small,
                            R.drawable.netease_mpay_oversea__channel_login_steam,
                            R.string.netease_mpay_oversea__steam,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case PSN:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_psn_small,
                        R.drawable.netease_mpay_oversea__channel_login_psn,
                        R.string.netease_mpay_oversea__psn,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case NINTENDO:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_nintendo_small,
                        R.drawable.netease_mpay_oversea__channel_login_nintendo,
                        R.string.netease_mpay_oversea__nintendo,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case WECHAT:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_wechat_small,
                        R.drawable.netease_mpay_oversea__channel_login_wechat,
                        R.string.netease_mpay_oversea__wechat,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case DMM:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_dmm_small,
                        R.drawable.netease_mpay_oversea__channel_login_dmm,
                        R.string.netease_mpay_oversea__dmm,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                case AMAZON:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_amazon_small,
                        R.drawable.netease_mpay_oversea__channel_login_amazon,
                        R.string.netease_mpay_oversea__amazon,
                        R.color.netease_mpay_oversea__button_font_01
                    );
                case INHERIT:
                    return new ButtonStyle(
                            -1,
                            R.drawable.netease_mpay_oversea__channel_login_transfer,
                            R.string.netease_mpay_oversea__inherit,
                            R.color.netease_mpay_oversea__button_font_03
                    );
                case MORE:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_more_small,
                        R.drawable.netease_mpay_oversea__channel_login_more,
                        R.string.netease_mpay_oversea__login_channel_more,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                // The reverse of INHERIT: QUICK_LOGIN has a small icon, but its large-icon id is
                // -1.
                case QUICK_LOGIN:
                    return new ButtonStyle(
                        R.drawable.netease_mpay_oversea__channel_login_quicklogin_small,
                        -1,
                        R.string.netease_mpay_oversea__quick_login,
                        R.color.netease_mpay_oversea__button_font_03
                    );
                default:
                    return new ButtonStyle(
                        -1,
                        -1,
                        R.string.netease_mpay_oversea__unknown,
                        R.color.netease_mpay_oversea__button_font_01
                    );
            }
        }

        /**
         * Single entry point for iconFor and buttonFor. For example, styleFor(VK, true) gives the
         * channel VK drawables and styleFor(VK, false) the switch ones, both with the VK label.
         */
        static private ButtonStyle styleFor(LoginType type, boolean inChannel) {
            return inChannel? channelStyle(type) : switchStyle(type);
        }
    }

    /**
     * A ButtonInfo with an optional subtitle; the one-argument constructor leaves subtitle null.
     */
    static public class ButtonLabel {
        final public ButtonInfo info;
        final public String subtitle;
        public ButtonLabel(ButtonInfo info) {
            this(info, null);
        }
        public ButtonLabel(ButtonInfo info, String subtitle) {
            this.info = info;
            this.subtitle = subtitle;
        }
    }

    final public LoginType loginType;

    public LoginButtonFactory(LoginType type, Data data) {
        this.data = data;
        this.loginType = type;
    }

    /**
     * Builds the small square icon and the label for a type, with no colour. The icon is the
     * session drawable if there is one, then the skinned small-icon resource, then the default
     * one. The label is a non-empty session label, else the style's string.
     */
    public static ButtonInfo iconFor(Context context, LoginType type, boolean inChannel) {
        // UNKNOWN is shown as GUEST; every later lookup, including the session calls, uses the
        // mapped type.
        LoginType toSetType = (LoginType.UNKNOWN == type)? LoginType.GUEST : type;

        // The size comes from the default resources, not the skin ones, so the requested size does
        // not follow the skin; width and height are equal.
        int w = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_30);
        int h = w;

        // Session-supplied icon at w by h; when it is non-null it is used in place of every
        // resource id below.
        Drawable channelDraw = SdkManager.getSession().getIconDrawable(context, SdkManager.getInstance().getGameId(), inChannel, toSetType, w, h);

        ButtonStyle style = ButtonStyle.styleFor(toSetType, inChannel);

        int iconSmallRes = style.iconSmallRes;
        Resources resources;
        Resources defaultResources;
        // With a skin active, the id is translated into the skin and loaded from skin resources.
        // Strings and the fallback icon come from the skin manager's default resources.
        if (SkinManager.getInstance().isSkinActive()) {
            iconSmallRes = SkinManager.getInstance().toSkinId(iconSmallRes);
            resources = SkinManager.getInstance().getResources();
            defaultResources = SkinManager.getInstance().getDefaultResources();
        } else {
            resources = context.getResources();
            defaultResources = resources;
        }
        // Fall back to the app's own resources when the skin resources are unavailable
        if (null == resources) {
            // Resetting the id is needed because a skin-mapped id would not load from the app's
            // own resources.
            iconSmallRes = style.iconSmallRes;
            resources = context.getResources();
            defaultResources = resources;
        }
        // A mapped id of 0 is treated as having no skin counterpart, so the unmapped style id is
        // loaded from defaultResources instead. Example: with a skin active, toSkinId returns 0,
        // so defaultResources.getDrawable(style.iconSmallRes) is used.
        Drawable icon = null != channelDraw ? channelDraw :
                (0 == iconSmallRes ? defaultResources.getDrawable(style.iconSmallRes) : resources.getDrawable(iconSmallRes));
        // A null or empty session label falls back to the style's string resource.
        String channelIcontext = SdkManager.getSession().getIconLabel(inChannel, toSetType);
        String title = TextUtils.isEmpty(channelIcontext) ? defaultResources.getString(style.textRes) : channelIcontext;
        return new ButtonInfo(title, icon);
    }

    /**
     * Same lookup as iconFor, but for the full-size button. It uses the large icon id, separate
     * width and height dimensions and the session's alternate drawable, and it also resolves a
     * text colour.
     */
    public static ButtonInfo buttonFor(Context context, LoginType type, boolean inChannel) {
        LoginType toSetType = (LoginType.UNKNOWN == type)? LoginType.GUEST : type;

        // Not square: width and height come from two separate dimensions of the default resources.
        int w = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_135);
        int h = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_42);

        Drawable channelDraw = SdkManager.getSession().getAltIconDrawable(context, SdkManager.getInstance().getGameId(), inChannel, toSetType, w, h);

        ButtonStyle style = ButtonStyle.styleFor(toSetType, inChannel);

        int iconRes = style.iconRes;

        Resources resources;
        Resources defaultResources;
        if (SkinManager.getInstance().isSkinActive()) {
            iconRes = SkinManager.getInstance().toSkinId(iconRes);
            resources = SkinManager.getInstance().getResources();
            defaultResources = SkinManager.getInstance().getDefaultResources();
        } else {
            resources = context.getResources();
            defaultResources = resources;
        }
        // Fall back to the app's own resources when the skin resources are unavailable
        if (null == resources) {
            // As in iconFor, the style id is restored before switching to the app's own resources.
            iconRes = style.iconRes;
            resources = context.getResources();
            defaultResources = resources;
        }

        // The same 0 rule as in iconFor applies to the mapped large-icon id.
        Drawable icon = null != channelDraw ? channelDraw :
                (0 == iconRes ? defaultResources.getDrawable(style.iconRes) : resources.getDrawable(iconRes));

        String channelText = SdkManager.getSession().getIconLabel(inChannel, toSetType);
        String title = TextUtils.isEmpty(channelText) ? defaultResources.getString(style.textRes) : channelText;

        // A non-null session colour is used as it is. Otherwise the style's colour resource is
        // resolved against defaultResources.
        Integer channelTextColor = SdkManager.getSession().getChannelColor(inChannel, toSetType);
        // Both branches yield a non-null Integer, so unboxing it for the int constructor parameter
        // cannot fail.
        Integer titleColor = null == channelTextColor ? new Integer(WindowUtils.getCompatColor(defaultResources, style.textColorRes)) : channelTextColor;

        return new ButtonInfo(title, icon, titleColor);
    }


}
