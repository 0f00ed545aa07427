/*
 * Shows a draggable floating button in its own window, with a horizontal menu of items built from
 * a comma-separated platform setting. Touch handling moves the window through the WindowManager
 * while dragging, snaps it to the nearer side edge on release, and treats a short press as a tap
 * that opens or closes the menu. The menu opens on the side away from the edge the button rests
 * on, and the listener is told before and after it appears or disappears. A few seconds after
 * closing, the view dims unless the menu has been reopened. setParams must be called before the
 * first drag, because drags write into those window parameters.
 */
package com.caltanix.mosdk.floatwindow.view;

import static com.caltanix.mosdk.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationLeft;
import static com.caltanix.mosdk.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation.floatMenuOrientationRiht;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.floatwindow.FloatWindowListener;
import com.caltanix.mosdk.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation;

public class FloatLayout extends FrameLayout {

    /**
     * Delegates inflation and menu building to the two-argument constructor, then stores the
     * display size that ACTION_UP uses to choose an edge; screenWidth and screenHeight are filled
     * only here.
     */
    public FloatLayout(Context context) {
        this(context,null);
        mContext = context;
        // mWindowManager was already set by the delegated constructor, so it can be used here.
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        // From KitKat on, getRealSize reports the full display including system decorations;
        // before that, getSize reports the app-usable area.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
        defaultDisplay.getRealSize(size);
    } else {
        defaultDisplay.getSize(size);
    }
        screenHeight = size.y;
        screenWidth = size.x;
    }
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.mosdk_float_window_layout, this);
        mFloatView = findViewById(R.id.id_mosdk_floatwindow_btn);
        menu = findViewById(R.id.id_mosdk_floatwindow_menu);
        // Until a drag ends on the right half of the screen, the menu opens to the right of the
        // button.
        menuOrientation = floatMenuOrientationRiht;
        isMenuExpanded = false;
        isMoving = false;

        // A missing or empty setting logs an error and returns before any item is added, leaving
        // typesArray empty.
        String types = MOPlatform.instance().getValue(mosdk_fw_types);
        if (types == null || types.length() == 0) {
            MOLog.error("mosdk: mosdk_fw_types 设置错误");
            return;
        }
        // Each token, in order, becomes one menu item, and its index is both its position in the
        // menu and in typesArray. For example, "uc,cs" gives items 0 and 1. Tokens are not
        // trimmed, so " cs" matches no case and keeps image resource 0 and the empty default
        // title.
        typesArray = types.split(",");
        for (int i = 0; i < typesArray.length; i++) {
            // Layout and ids are looked up by name at run time in the app's own package on every
            // loop pass.
            int itemLayoutId = mContext.getResources().getIdentifier("mosdk_float_window_item_layout", "layout", mContext.getPackageName());
            // Inflated with a null root, so menu.addView gives the item the menu's default layout
            // params.
            RelativeLayout itemLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(itemLayoutId, null);
            int imageId = mContext.getResources().getIdentifier("id_mosdk_floatwindow_item_image", "id", mContext.getPackageName());
            int titleId = mContext.getResources().getIdentifier("id_mosdk_floatwindow_item_tittle", "id", mContext.getPackageName());
            String stype = typesArray[i];
            int itemImageRes = 0;
            switch (stype) {
                case "uc":
                    itemImageRes = R.drawable.mosdk_fw_user_center;
                    break;
                case "cs":
                    itemImageRes = R.drawable.mosdk_fw_kefu_image;
                    break;
                case "f":
                    itemImageRes = R.drawable.mosdk_fw_facebook_image;
                    break;
                case "a":
                    itemImageRes = R.drawable.mosdk_fw_gonggao_iamge;
                    break;
                case "ca":
                    itemImageRes = R.drawable.mosdk_fw_huodong_image;
                    break;
                case "sv":
                    itemImageRes = R.drawable.mosdk_fw_chuzhi_image;
                    break;
            }


            ((ImageView)itemLayout.findViewById(imageId)).setImageResource(itemImageRes);
            ((TextView)itemLayout.findViewById(titleId)).setText(this.getItemTitle(stype));
            // Copied into a local so the anonymous listener can capture it.
            int index = i;
            // On a click, the listener gets the index and type first, then selectItem runs, then
            // an open menu is closed.
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("floatwindow", "点击了第 " + index + " 个按钮");
                    if(floatWindowListener!=null){
                        floatWindowListener.didSelectItem(index,stype);
                    }
                    selectItem(index);
                    if(isMenuExpanded){
                        hideMenu();
                    }
                }
            });
            menu.addView(itemLayout);
        }
        // 放在最前面显示
        mFloatView.bringToFront();
    }
    /**
     * Keys passed to MOPlatform.getValue: the types key holds the comma list, and each title key
     * holds the label for one type code.
     */
    public static String mosdk_fw_types = "mosdk_fw_types";
    public static String mosdk_fw_uc_btn_title = "mosdk_fw_uc_btn_title";
    public static String mosdk_fw_cs_btn_title = "mosdk_fw_cs_btn_title";
    public static String mosdk_fw_f_btn_title = "mosdk_fw_f_btn_title";
    public static String mosdk_fw_a_btn_title = "mosdk_fw_a_btn_title";
    public static String mosdk_fw_ca_btn_title = "mosdk_fw_ca_btn_title";
    public static String mosdk_fw_sv_btn_title = "mosdk_fw_sv_btn_title";

    public void setFloatWindowListener(FloatWindowListener listener){
        floatWindowListener = listener;
    }

    private FloatWindowListener floatWindowListener;
    /**
     * Press point in the view's own coordinates, used as the finger's offset inside the button
     * while dragging.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * Set once a move passes the threshold and cleared on every ACTION_UP; it decides whether the
     * release ends a drag or counts as a tap.
     */
    private boolean isMoving;
    private Context mContext;

    private final ImageView mFloatView;
    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private LinearLayout menu;
    /**
     * Starts empty, so if the setting is missing the menu width computed in expandMenu is zero.
     */
    private String[] typesArray = new String[0];
    private long startTime, endTime;
    private boolean isclick;
    private floatMenuOrientation menuOrientation;
    /**
     * Also blocks dragging and is checked again by the delayed dimming task.
     */
    private boolean isMenuExpanded;
    private int screenWidth;
    private int screenHeight;
    /**
     * Returning true keeps this view receiving the MOVE and UP events of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // While the menu is open, moves are consumed and the window stays put.
                if (isMenuExpanded) return true;
                float x = event.getX();
                float y = event.getY();
                // A move only counts once either axis is more than 3 px from the press point.
                // Subtracting that in-view offset from the raw position keeps the finger at the
                // same spot on the button.
                if (Math.abs(mTouchStartX - x) > 3 || Math.abs(mTouchStartY - y) > 3) {
                    mWmParams.x = (int)(rawX - mTouchStartX);
                    mWmParams.y = (int)(rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    isMoving = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isMoving) {
                    // A release on the right half snaps the window to the right edge, and the menu
                    // will open leftwards. With screenWidth 1080 and rawX 700, 700 > 540 gives
                    // Left and x = 1080 - getWidth(). At exactly rawX 540 the window snaps right
                    // but the orientation stays Right.
                    menuOrientation = rawX > (screenWidth / 2) ? floatMenuOrientationLeft : floatMenuOrientationRiht;
                    mWmParams.x = rawX < (screenWidth / 2) ? 0 : screenWidth - getWidth();
                    // The vertical position keeps the drag offset, so only x is snapped.
                    mWmParams.y = (int)(rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                } else {
                    endTime = System.currentTimeMillis();
                    // A press longer than 500 ms is not a tap. For example, a 600 ms press with no
                    // move past the threshold leaves the menu unchanged.
                    if ((endTime - startTime) > 500) {
                        isclick = false;
                    } else {
                        isclick = true;
                    }
                    if(isclick){
                        if(isMenuExpanded){
                            hideMenu();
                        }else{
                            expandMenu();
                        }
                    }
                }
                isMoving = false;
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    private void expandMenu(){
        // Nothing happens if the platform reports a float window as already expanded for this
        // context, and in that case neither listener callback fires.
        if(MOPlatform.instance().floatWindowExpaned(mContext))return;
        if(floatWindowListener!=null){
            floatWindowListener.floatWindowWillAppear();
        }
        // Undoes the 0.3 dimming set after an earlier hide.
        setAlpha(1.0f);
        LayoutParams floatViewLayoutParams = new LayoutParams(mFloatView.getLayoutParams());
        LayoutParams menuLayoutParams = new LayoutParams(menu.getLayoutParams());
        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes come from dp values times density. With density 2 and 4 items, the margin is
        // ceil(45*2)=90 px and the width is ceil(2*4*37)=296 px, so each item gets 37 dp beside
        // the 45 dp reserved for the button.
        if (floatMenuOrientationLeft.equals(menuOrientation)) {
            //首项目按扭靠右
            floatViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.END;
            //menu出现在按钮左边
            menuLayoutParams.rightMargin = (int)Math.ceil(45 * (double) density);
            menuLayoutParams.leftMargin = 0;
            menuLayoutParams.width = (int)Math.ceil((double) density * this.typesArray.length * 37);
        } else if (floatMenuOrientationRiht.equals(menuOrientation)) {
            //首项目按扭靠左
            floatViewLayoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.START;
            //menu出现在按钮右边
            menuLayoutParams.leftMargin = (int)Math.ceil(45 * (double) density);
            menuLayoutParams.rightMargin = 0;
            menuLayoutParams.width = (int)Math.ceil((double) density * this.typesArray.length * 37);
        }

        mFloatView.setLayoutParams(floatViewLayoutParams);
        menu.setLayoutParams(menuLayoutParams);
        menu.setVisibility(View.VISIBLE);
        // 放在最前面显示
        mFloatView.bringToFront();

        isMenuExpanded = true;
        if(floatWindowListener!=null){
            floatWindowListener.floatWindowDidAppear();
        }
    }

    /**
     * Fires the will and did disappear callbacks around hiding the menu, then starts the delayed
     * dimming.
     */
    private void hideMenu() {
        if(floatWindowListener!=null){
            floatWindowListener.floatWindowWillDisappear();
        }
        menu.setVisibility(View.GONE);
        isMenuExpanded = false;
        if(floatWindowListener!=null){
            floatWindowListener.floatWindowDidDisappear();
        }
        delaySetViewAlpha();
    }

    private void delaySetViewAlpha() {
        // The Handler binds to the calling thread's looper, here the one delivering touch and
        // click events. Each hide posts its own task, and each task checks isMenuExpanded only
        // when it runs 3000 ms later, so reopening in the meantime prevents the dim.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isMenuExpanded){
                    setAlpha(0.3f);
                }
            }
        }, 3000);
    }

    /**
     * Holds the same params object the window was added with; later drags mutate it and pass it
     * back to updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    public void setDragFlagViewVisibility(int visibility) {

    }

    public void setDragFlagViewText(int resId) {
    }

    /**
     * Returns the configured title for a known type code, or the empty string for any other code.
     */
    private String getItemTitle(String type){
        String r = "";
        MOPlatform mop = MOPlatform.instance();
        switch (type){
            case "uc":
                r=mop.getValue(mosdk_fw_uc_btn_title);
                break;
            case "cs":
                r=mop.getValue(mosdk_fw_cs_btn_title);
                break;
            case "f":
                r=mop.getValue(mosdk_fw_f_btn_title);
                break;
            case "a":
                r=mop.getValue(mosdk_fw_a_btn_title);
                break;
            case "ca":
                r=mop.getValue(mosdk_fw_ca_btn_title);
                break;
            case "sv":
                r=mop.getValue(mosdk_fw_sv_btn_title);
                break;
        }
        return r;
    }

    private void selectItem(int index){
        String type = this.typesArray[index];
        switch (type){
            case "uc":

                break;
            case "cs":

                break;
            case "f":

                break;
            case "a":

                break;
            case "ca":

                break;
            case "sv":

                break;
        }
    }


}
