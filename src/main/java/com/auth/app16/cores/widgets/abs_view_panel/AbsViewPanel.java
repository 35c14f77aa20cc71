/*
 * Base for panels that inflate their layout into a new ViewPanelView and add it to a shared
 * parent. addToParent builds the view, calls initView, adds the view and then calls enterInAnim,
 * while removeFromParent runs exitAnim and then onRemove. Subclasses supply the layout id and
 * initView.
 */
package com.auth.app16.cores.widgets.abs_view_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A screen part shown over the views of a parent ViewGroup; panels stack and go back by removal. */
public abstract class AbsViewPanel {
    protected Context mContext;
    protected ViewGroup mParentView;
    protected ViewPanelView mContentView;

    public AbsViewPanel(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public FrameLayout.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Builds this panel's view and lays it over preView (the view it was opened from). */
    public void addToParent(View preView) {
        mContentView = new ViewPanelView(mContext);
        // initView runs after inflation but before the view is attached, so it can find children
        // in mContentView while the view has no parent yet.
        LayoutInflater.from(mContext).inflate(getLayoutId(), mContentView, true);
        initView();
        mParentView.addView(mContentView, layoutParams());
        // A previous view that is not a ViewPanelView reaches enterInAnim as null; a
        // ViewPanelRootView, being a ViewPanelView, is passed on.
        enterInAnim(preView instanceof ViewPanelView ? (ViewPanelView) preView : null);
    }

    public void addToParent(AbsViewPanel prePanel) {
        // This uses the previous panel's current view, which stays null until that panel has been
        // added.
        addToParent(prePanel.mContentView);
    }

    public void enterInAnim(ViewPanelView preView) {
    }

    public void exitAnim() {
    }

    /** Takes the view away; overrides may delay it until an exit animation ends. */
    public void onRemove() {
        mParentView.removeView(mContentView);
    }

    public void removeFromParent() {
        exitAnim();
        onRemove();
    }

    /** Takes away every panel of the parent. */
    public void removeAllFromParent() {
        mParentView.removeAllViews();
    }
}
