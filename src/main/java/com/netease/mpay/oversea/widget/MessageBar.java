/*
 * Shows short text messages in a bar added to an activity's content view. Each message fades in,
 * stays for its duration, then fades out. One bar is cached per activity, keyed by the activity's
 * hash code and held through a soft reference. While a message is on screen, new ones wait in a
 * FIFO queue, and the fade-out's end listener either shows the next one or hides the bar. The
 * queue and the showing flag have no locking, and the Handler is bound to the thread that built
 * the bar.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class MessageBar {
    /**
     * Keyed by Activity.hashCode(). Once the soft reference is cleared, getInstance builds a fresh
     * bar and adds it to the content view.
     */
    private static SparseArray<SoftReference<MessageBar>> instances = new SparseArray<SoftReference<MessageBar>>();
    private View toastRoot;
    private TextView messageText;
    /**
     * Holds messages that arrive while another is showing; only the fade-out end listener drains
     * it.
     */
    private LinkedList<Message> queue = new LinkedList<Message>();
    /**
     * Set when a message is displayed and cleared only when the fade-out finds the queue empty.
     */
    private Message currentMessage;

    private Handler handler;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /**
     * True from the first display until a fade-out ends with an empty queue; show uses it to
     * choose between queueing and displaying now.
     */
    private boolean showing;

    /**
     * A Parcelable record of one message. The parcel order is text, tag, gravity, extra, duration,
     * and the reading constructor must follow exactly that order.
     */
    private static class Message implements Parcelable {

        public static final Creator<Message> CREATOR = new Creator<Message>() {

            @Override
            public Message createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public Message[] newArray(int size) {
                return createArray(size);
            }

            public Message readFromParcel(Parcel in) {
                return new Message(in);
            }

            public Message[] createArray(int size) {
                return new Message[size];
            }
        };

        final CharSequence text;
        final String tag;
        final int gravity;
        /**
         * The 2000 ms default is overwritten by both constructors.
         */
        int duration = 2000;
        final Parcelable extra;

        public Message(Parcel src){
            // Text comes back as a plain String, because writeToParcel writes text.toString(); any
            // spans in the original CharSequence are lost.
            this.text = src.readString();
            this.tag = src.readString();
            this.gravity = src.readInt();
            // The extra is unparcelled with this class's class loader.
            this.extra = src.readParcelable(getClass().getClassLoader());
            this.duration = src.readInt();
        }

        public Message(CharSequence text, int duration, String tag,
                       int gravity, Parcelable extra) {
            this.text = text;
            this.tag = tag;
            this.gravity = gravity;
            this.extra = extra;
            this.duration = duration;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text.toString());
            dest.writeString(tag);
            dest.writeInt(gravity);
            dest.writeParcelable(extra, 0);
            dest.writeInt(duration);
        }
    }

    /**
     * Posted by displayMessage to run after the message's duration. Starting the fade-out leads to
     * the end listener, which advances the queue.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toastRoot.startAnimation(fadeOutAnimation);
        }
    };

    /**
     * Inflates the skinned bar layout and adds it to the activity's content frame, using the
     * min-width dimension as its width and wrap-content as its height, then binds the views. If
     * inflation returns null or anything throws, the view fields stay null, and show then returns
     * at once.
     */
    private MessageBar(Activity activity) {

        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);

        try {
            View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__toast, parent, false);
            if(view == null)
                return;
            int minWidth = SkinManager.getInstance().getDimensionOffsetById(R.dimen.netease_mpay_oversea__widget_alerter_window_min_width);
            parent.addView(view, new ViewGroup.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(view);
        }catch (Exception e){
        }
    }

    /**
     * Reuses the cached bar only while it is still reachable, bound and in the content view, laid
     * out or not. Otherwise it builds a new bar and overwrites the cache entry for this activity.
     */
    public synchronized static MessageBar getInstance(Activity activity) {

        SoftReference<MessageBar> wr = instances.get(activity.hashCode());
        MessageBar t = wr != null ? wr.get() : null;
        if (t == null || t.toastRoot == null || t.toastRoot.getParent() == null) {
            t = new MessageBar(activity);
            instances.put(activity.hashCode(), new SoftReference<MessageBar>(t));
        }
        return t;
    }

    /**
     * Looks up the root and text views through skin ids and hides the root. It then builds both
     * fades; the fade-in duration is set per display, the fade-out is fixed at 600 ms.
     */
    private void bindViews(View view) {
        if(view == null)
            return;
        if(toastRoot == null)
            toastRoot = view.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__toast_root));
        toastRoot.setVisibility(View.GONE);

        messageText = (TextView) view
                .findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__toast_text));
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(600);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next message is shown without clearing showing, so show keeps queueing until
                // the queue is empty.
                Message m = queue.poll();
                if (m != null) {
                    showMessage(m);
                } else{
                    currentMessage = null;
                    toastRoot.setVisibility(View.GONE);
                    showing = false;
                }
            }
        });

        // The Handler is created here, so hideRunnable runs on the thread that constructed the
        // bar.
        handler = new Handler();
    }


    /**
     * Queued and first messages always use the 600 ms fade-in.
     */
    private void showMessage(Message message) {
        displayMessage(message, false);
    }

    /**
     * The hide is posted duration ms after the fade-in starts, so the fade counts toward the
     * visible time. Example: a 2000 ms message fades in for 600 ms, is fully shown for about 1400
     * ms, then fades out for 600 ms before the next one starts.
     */
    private void displayMessage(Message message, boolean immediate) {
        showing = true;
        toastRoot.setVisibility(View.VISIBLE);
        currentMessage = message;

        messageText.setText(message.text);
        // Messages with no tag are centred; tagged ones are left-aligned and vertically centred.
        messageText.setGravity(message.tag == null ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);

        fadeInAnimation.setDuration(immediate ? 0 : 600);
        toastRoot.startAnimation(fadeInAnimation);
        handler.postDelayed(hideRunnable, message.duration);
    }

    /**
     * The overloads fill in defaults: no tag, gravity 0, no extra.
     */
    public void show(CharSequence text) {
        show(text, null);
    }

    public void show(CharSequence text, String tag) {
        show(text, tag, 0);
    }

    public void show(CharSequence text, String tag, int gravity) {
        show(text, tag, gravity, null);
    }

    /**
     * Does nothing if binding failed. Each call recentres the bar, which needs FrameLayout params
     * from its parent, then displays now or queues behind the current message. The duration is
     * always 2000 ms.
     */
    public void show(CharSequence text, String tag, int gravity, Parcelable extra) {
        if(toastRoot == null){
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)toastRoot.getLayoutParams();
        lp.topMargin = 0;
        lp.gravity = Gravity.CENTER;
        toastRoot.setLayoutParams(lp);
        Message m = new Message(text, 2000, tag, gravity, extra);
        if (showing) {
            queue.add(m);
        } else {
            showMessage(m);
        }
    }

}
