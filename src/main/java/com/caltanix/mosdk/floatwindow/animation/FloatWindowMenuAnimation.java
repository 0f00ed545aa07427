/*
 * Holds the state of a float menu that opens left or right: its item views, the last orientation
 * requested, item spacing, fade timings, and two lists for fade-in and fade-out animators. The
 * show methods only record the orientation. Nothing here builds or starts an animator, so both
 * getters return whatever callers have put in the lists.
 */
package com.caltanix.mosdk.floatwindow.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;

/**
 * 管理menu的显示
 * 保存菜单方向、菜单里各控件以及淡入淡出动画
 * 目前支持左右两个方向
 */
public class FloatWindowMenuAnimation {

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it are seen here.
     */
    public FloatWindowMenuAnimation(ArrayList<View> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * 设置menu的方向
     */
    public enum floatMenuOrientation {
        //向左显示
        floatMenuOrientationLeft,
        //向右显示
        floatMenuOrientationRiht
    }

    /**
     * Stays null until one of the show methods has been called.
     */
    private floatMenuOrientation menuOrientation;
    //菜单里各个item直接的距离
    private float grapBetweenViews = 20;
    //显示淡入动画的时间 秒
    private float fadeInDuration = 0.5f;
    //显示淡出动画的时间 秒
    private float fadeOutDuration = 0.5f;

    //保存显示淡入动画的各个子view的animation
    private ArrayList<ObjectAnimator> fadeInAnimators = new ArrayList<>();
    //保存菜单栏里各控件
    private ArrayList<View> menuItems;
    //保存隐藏淡出动画的各个子view的animation
    private ArrayList<ObjectAnimator> fadeOutAnimators = new ArrayList<>();

    /**
     * 记录淡入时菜单的方向
     */
    public void showFadeInAnimators(floatMenuOrientation orientation) {
        menuOrientation = orientation;
    }

    /**
     * 记录淡出时菜单的方向
     */
    public void showFadeOutAnimators(floatMenuOrientation orientation) {
        menuOrientation = orientation;
    }

    public ArrayList<ObjectAnimator> getFadeInAnimators() {
        if (fadeInAnimators != null) {
            fadeInAnimators.isEmpty();
        }
        // Returns the live list, which is never null, so callers can fill or clear it directly.
        return fadeInAnimators;
    }

    public ArrayList<ObjectAnimator> getFadeOutAnimators() {
        return fadeOutAnimators;
    }

}
