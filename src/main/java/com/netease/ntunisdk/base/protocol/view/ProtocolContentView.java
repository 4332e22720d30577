/*
 * Draws a precomputed text Layout and turns horizontal swipes into page changes on the owning
 * dialog. setLayout supplies the page to draw, and setDialog must be called before any swipe
 * finishes, since the dialog field is dereferenced unchecked.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ProtocolContentView extends View implements View.OnTouchListener {

    private Layout mPLayout;
    private ProtocolDialog mDialog;

    private float mTouchX;


    private static final int MIN_MOVE_SIZE = 50;

    public ProtocolContentView(Context context) {
        super(context);
        init();
    }

    public ProtocolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProtocolContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(){
        setOnTouchListener(this);
    }

    public void setDialog(ProtocolDialog dialog){
        mDialog = dialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if(mPLayout != null){
            // Draws at the view's top-left with no highlight path or paint.
            mPLayout.draw(canvas,null,null,0);
        }
        canvas.restore();
    }

    public void setLayout(Layout layout){
        this.mPLayout = layout;
        // postInvalidate schedules the redraw so this setter can be called from a non-UI thread.
        postInvalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getRawX();
                // Raw screen coordinates keep the distance independent of the view's position;
                // e.g. down at 300 and up at 220 gives -80, a left swipe to the next page.
                float moveSize = x - mTouchX;
                if(Math.abs(moveSize) >= MIN_MOVE_SIZE){
                    if(moveSize > 0){
                        mDialog.prePage();
                    }else{
                        mDialog.nextPage();
                    }
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what lets this listener receive the
        // matching ACTION_UP.
        return true;
    }
}
