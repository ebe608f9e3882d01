/*
 * Horizontal scroller with a left menu, the content and a right menu side by side, which snaps to
 * exactly one of the three when the finger lifts. Its one child must be a LinearLayout whose
 * children 0, 1 and 2 are the left menu, the content and the right menu. onMeasure sizes them on
 * the first pass, then onLayout scrolls to the content and sets once. Scroll x 0 shows the left
 * menu, mMenuWidth shows the content, and mMenuWidth plus the screen width shows the right menu.
 * onInterceptTouchEvent picks which drags it takes, onTouchEvent snaps on release, and the open,
 * close and toggle methods move to the same positions while keeping isOpen_left and isOpen_right
 * in step.
 */
package com.ralronia.zxo2o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.ralronia.zxo2o.utils.ScreenUtils;

public class SlidingMenu extends HorizontalScrollView {

    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * Subtracted from the screen width to size both menus; nothing in this class assigns it, so it
     * stays 0 and each menu is exactly as wide as the screen.
     */
    private int mMenuRightPadding;

    /**
     * 菜单的宽度
     */
    private int mMenuWidth;
    private boolean once;

    /**
     * 使用默认属性创建view
     *
     * @param context
     * @param attrs
     */
    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 使用默认主题创建View
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenWidth = ScreenUtils.getScreenWidth(context);

    }

    /**
     * @param context
     */
    public SlidingMenu(Context context) {
        this(context, null, 0);
    }


    /**
     * 测量 设置布局宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Runs only until the first onLayout sets once. Widths go into the layout params before
        // super.onMeasure so that this same pass measures with them. The casts throw if the child
        // tree is not a LinearLayout holding three ViewGroups.
        if (!once) {
            LinearLayout wrapper = (LinearLayout) this.getChildAt(0);
            mMenu_left = (ViewGroup) wrapper.getChildAt(0);
            mMenu_right= (ViewGroup) wrapper.getChildAt(2);
            mContent = (ViewGroup) wrapper.getChildAt(1);

            mMenuWidth=mScreenWidth - mMenuRightPadding;

            mMenu_left.getLayoutParams().width = mMenuWidth;
            mMenu_right.getLayoutParams().width =  mMenuWidth;
            mContent.getLayoutParams().width = mScreenWidth;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }




    /**
     * 设置子View 的宽和高 设置自己的宽和高
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // changed is also true when the view's size or position changes later, so any such
        // relayout jumps back to the content and clears both open flags.
        if (changed) {
            // Starts on the content pane, both menus closed. Setting once afterwards stops
            // onMeasure from re-applying the widths on later passes.
            this.scrollTo(mMenuWidth, 0);
            isOpen_left = false;
            isOpen_right = false;
            once = true;
        }

    }


    /**
     * 判断手指放开时发生滚动位置
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // Up
            case MotionEvent.ACTION_UP:
                // 隐藏在左边的宽度
                int scrollX_up = getScrollX();
                // Snap thresholds are a third of the menu width. With a 1080-pixel screen and no
                // padding, _len is 360. From closed, a release below 720 opens the left menu,
                // above 1440 opens the right, and anything between returns to 1080. From
                // left-open, passing 360 closes. From right-open, dropping below 1800 closes.
                int _len=mMenuWidth/3;
                if(!isOpen_left && !isOpen_right) {

                    if (scrollX_up < (mMenuWidth-_len)) {
                        this.smoothScrollTo(0, 0);
                        isOpen_left = true;
                        isOpen_right=false;
                    } else if(scrollX_up > (mMenuWidth+_len)) {
                        this.smoothScrollTo(mMenuWidth+mScreenWidth, 0);
                        isOpen_left = false;
                        isOpen_right=true;
                    }else{
                        this.smoothScrollTo(mMenuWidth, 0);
                        isOpen_left = false;
                        isOpen_right=false;
                    }
                }else if(isOpen_left){
                    if (scrollX_up > (_len)) {
                        this.smoothScrollTo(mMenuWidth, 0);
                        isOpen_left = false;
                        isOpen_right=false;
                    }else{
                        this.smoothScrollTo(0, 0);
                        isOpen_left = true;
                        isOpen_right=false;
                    }
                }else if(isOpen_right){
                    if( scrollX_up < (mMenuWidth*2-_len)) {
                        this.smoothScrollTo(mMenuWidth, 0);
                        isOpen_left = false;
                        isOpen_right=false;
                    }else{
                        this.smoothScrollTo(mMenuWidth+mScreenWidth, 0);
                        isOpen_left = false;
                        isOpen_right=true;
                    }
                }
                // UP is consumed here without reaching super, so HorizontalScrollView's own
                // release handling, such as a fling, does not run, and only the snap above moves
                // the view.
                return true;
            // Move
            case MotionEvent.ACTION_MOVE:
                return super.onTouchEvent(ev);
            // 默认
            default:
                return super.onTouchEvent(ev);
        }
    }


    /*
    根据事件类型判断是否拦截
     */
    private float _pos_x = 0;
    /**
     * Down point of the current gesture, set together with _pos_x on ACTION_DOWN and zeroed on
     * ACTION_UP.
     */
    private float _pos_y = 0;

    /**
     * At most one flag is true, and both false means the content pane is showing; every method
     * here that scrolls to a snap position sets both.
     */
    private boolean isOpen_left;
    private boolean isOpen_right;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            _pos_x = ev.getX();
            _pos_y = ev.getY();
        }
        if (action == MotionEvent.ACTION_UP) {
            _pos_x = 0;
            _pos_y = 0;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float _len_x =_pos_x - ev.getX();
            float _len_y =_pos_y - ev.getY();
            if(_len_x < 0){
                _len_x = _len_x*(-1);
            }
            if(_len_y < 0){
                _len_y = _len_y*(-1);
            }


            // A move is taken from the child only after more than 80 pixels sideways, and only if
            // that exceeds the vertical distance: dx 100 with dy 30 intercepts, dx 60 does not.
            // Returning false also skips super for MOVE, which leaves mostly vertical drags to the
            // child.
            if( (_len_x >80 ) && (_len_x > _len_y) ){

                return true;
            }else{

                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * 打开菜单
     */
    public void openMenu_left() {
        if (!isOpen_left){
            this.smoothScrollTo(0, 0);
            isOpen_left = true;
            isOpen_right = false;
        }
    }


    public void openMenu_right(){
        if (!isOpen_right) {
            // With padding 0, twice the menu width equals the right-open position that the touch
            // snap uses.
            this.smoothScrollTo(mMenuWidth*2, 0);
            isOpen_left = false;
            isOpen_right = true;
        }
    }



    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (isOpen_left || isOpen_right) {
            this.smoothScrollTo(mMenuWidth, 0);
            isOpen_left = false;
            isOpen_right = false;
        }
    }

    /**
     * 切换菜单
     */
    public void toggle_left() {
        if (isOpen_left) {
            closeMenu();
        } else {
            openMenu_left();
        }
    }


    public void toggle_right(){
        if (isOpen_right) {
            closeMenu();
        } else {
            openMenu_right();
        }
    }
    /**
     * Set from the wrapper on the first onMeasure; onScrollChanged dereferences them, so it relies
     * on a measure pass having run first.
     */
    private ViewGroup mMenu_left;
    private ViewGroup mMenu_right;
    private ViewGroup mContent;
    /**
     * 滚动发生时
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Left of the content position the left menu gets the effects; otherwise the right menu
        // and the content do. scale is overwritten with 0 in both branches, so this method always
        // sets alpha to 0.6 + 0.4 × 1 = 1.0, translation to 0 and scale factors to 1, leaving the
        // panes opaque and full-size.
        if(l<mMenuWidth){
            // 0~1
            float scale = l * 1.0f / mMenuWidth;
            // 缩放和平移效果固定不变
            scale = 0.0f;
            float scale_menu = 1.0f;
            float scale_content = 1.0f;
            ViewHelper.setScaleX(mMenu_left, scale_menu);
            ViewHelper.setScaleY(mMenu_left, scale_menu);
            // 透明度
            ViewHelper.setAlpha(mMenu_left, 0.6f + 0.4f * (1 - scale));
            // 调整TranslationX

            ViewHelper.setTranslationX(mMenu_left, mMenuWidth * scale * 0.7f);
            // 缩放的baseline
            ViewHelper.setPivotX(mContent, 0);
            ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);


            ViewHelper.setScaleX(mContent, scale_content);
            ViewHelper.setScaleY(mContent, scale_content);
        }else{
            float scale=(l - mMenuWidth) * 1.0f / mMenuWidth;

            if(scale>1){
                scale=1.0f;
            }

            // 1~0
            scale=1-scale;

            // 缩放效果固定不变
            scale = 0.0f;
            float scale_menu = 1.0f;
            float scale_content = 1.0f;

            ViewHelper.setPivotX(mMenu_right, 0);
            ViewHelper.setPivotY(mMenu_right, mMenu_right.getHeight() / 2);

            ViewHelper.setScaleX(mMenu_right, scale_menu);
            ViewHelper.setScaleY(mMenu_right, scale_menu);
            // 透明度
            ViewHelper.setAlpha(mMenu_right, 0.6f + 0.4f * (1 - scale));

            // Here the content pivots on its right edge, mirroring the left-edge pivot used while
            // the left menu shows.
            ViewHelper.setPivotX(mContent, mScreenWidth);
            ViewHelper.setPivotY(mContent, mContent.getHeight() / 2);


            ViewHelper.setScaleX(mContent, scale_content);
            ViewHelper.setScaleY(mContent, scale_content);
        }


    }


}
