/*
 * Base for controllers that manage one content view inside a given root. Subclasses name the
 * content view through getContentViewId, and the base finds it once at construction. It then
 * offers show, hide and visibility helpers plus resource lookups through the stored context.
 * Hiding uses GONE throughout, and dialogs are shown only when the supplied activity is a
 * FragmentActivity.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import unnamed.BaseBottomSheetFragment;

public abstract class ViewControllerBase {

    /**
     * Null when built with the context-only constructor, which turns showFragmentDialog into a
     * no-op.
     */
    protected Activity activity;
    protected Context context;

    protected View rootView;
    protected View contentView;

    /**
     * Constructor
     */
    public ViewControllerBase(Context context, View root) {
        this.context = context;
        this.rootView = root;
        // getContentViewId is called from the base constructor, before subclass field initializers
        // run, so it must not rely on subclass fields; the root must contain that id, since the
        // methods below dereference contentView.
        this.contentView = this.rootView.findViewById(getContentViewId());
    }

    /**
     * Constructor
     */
    public ViewControllerBase(Activity a, Context ctx, View root) {
        this.activity = a;
        this.context = ctx;
        this.rootView = root;
        this.contentView = this.rootView.findViewById(getContentViewId());
    }

    // Abstracts

    protected abstract int getContentViewId();

    // Other methods

    /**
     * Find a view
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Searches only within the content view; the unchecked cast fails with ClassCastException
        // at the caller if the view has another type.
        return (T) this.contentView.findViewById(id);
    }

    /**
     * Get content
     */
    public View getContentView() {
        return this.contentView;
    }

    /**
     * UI
     */

    /*
     * Get pixels
     */
    protected int getDimensionPixel(int id) {
        return this.context.getResources().getDimensionPixelSize(id);
    }

    /*
     * Get string
     */
    protected String getStringRes(int id) {
        return this.context.getResources().getString(id);
    }

    /*
     * Is this view visible
     */
    protected boolean isViewVisible(View v) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return v.getVisibility() == View.VISIBLE;
    }

    /*
     * Set visibility
     */
    public void setViewVisible(View v, boolean state) {
        if (state) {
            showView(v);
        } else {
            hideView(v);
        }
    }

    /*
     * Show this view
     */
    protected void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /*
     * Show these views
     */
    protected void showViews(View... views) {
        for (View v : views) {
            showView(v);
        }
    }

    /*
     * Hide this view
     */
    protected void hideView(View v) {
        // GONE, not INVISIBLE, so hidden views also give up their layout space.
        v.setVisibility(View.GONE);
    }

    /*
     * Hide these views
     */
    protected void hideViews(View... views) {
        for (View v : views) {
            hideView(v);
        }
    }

    /**
     * Content
     */

    /*
     * Show content
     */
    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    /*
     * Hide content
     */
    public void hide() {
        contentView.setVisibility(View.GONE);
    }

    /*
     * Set content visible state
     */
    public void setContentVisible(boolean state) {
        setViewVisible(this.contentView, state);
    }

    /*
     * Is content visible
     */
    protected boolean isContentVisible() {
        return this.isViewVisible(getContentView());
    }

    /**
     * Set click listener on content
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewControllerBase> T setOnClickListener2(final View.OnClickListener listener) {
        this.contentView.setOnClickListener(listener);
        // Returns this, cast to the caller's type for chaining; asking for an unrelated subtype
        // fails with ClassCastException.
        return (T) this;
    }

    /**
     * Show dialog
     */
    protected void showFragmentDialog(BaseBottomSheetFragment fragment) {
        if (this.activity instanceof FragmentActivity) {
            // The screen title doubles as the fragment manager tag.
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), fragment.getScreenTitle());
        }
    }
}
