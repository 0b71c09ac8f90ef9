/*
 * Context menu for a message in a RecyclerView, shown in a popup. show waits for the view model's
 * menu items, then moves the anchor's content view into the popup, hides the anchor, blurs the
 * activity and animates the menu in. Picking an item sends it to the view model and dismisses the
 * popup. Dismissing stops observing, gives touches back to the list and animates the content back
 * by the stored offset; only after that does it restore the anchor, clear the blur and close the
 * window.
 */
package unnamed;

import net.syronix.channels.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syronix.channels.CustomScrollView;
import net.syronix.channels.MessageMenuViewModel;

public class MessageMenuPopup extends PopupWindow {
    private final Activity activity;
    private CustomScrollView scrollView;
    private RecyclerView recyclerView;
    private MessageMenuAdapter adapter;
    private FrameLayout menuContainer;
    private Listener<MenuEntry> listener;
    private final MessageMenuViewModel viewModel;
    private RecyclerView parentList;
    private LinearLayout contentLayout;
    private View anchorView;
    /**
     * Vertical shift applied on show; dismissal animates by its negative so the content returns to
     * where it started.
     */
    private float offsetY;
    /**
     * Lifecycle owner taken from the anchor's view tree; menu items are observed against it, and
     * the observers are removed on dismiss.
     */
    private androidx.lifecycle.LifecycleOwner selectedItem;
    /**
     * Intercepts every touch on the parent list while the menu is up, so the list underneath
     * neither scrolls nor takes clicks.
     */
    private RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };

    public MessageMenuPopup(Activity activity, MessageMenuViewModel viewModel) {
        // Starts at match-parent size; showAt later narrows the width to the anchor's width.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // INPUT_METHOD_NOT_NEEDED keeps the popup from interacting with the soft keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        this.activity = activity;
        this.viewModel = viewModel;

        initialize();
    }

    private void initialize() {
        initViews();
        setFocusable(true);
        // With clipping off, the popup may extend past the screen edges.
        setClippingEnabled(false);
    }

    private void initViews() {
        scrollView = (CustomScrollView) LayoutInflater.from(activity).inflate(R.layout.popup_message_menu, null, false);
        setContentView(scrollView);
        // Tapping the background closes the menu.
        scrollView.findViewById(R.id.menu_background).setOnClickListener(this::onCloseClicked);
        contentLayout = scrollView.findViewById(R.id.menu_content);
        menuContainer = scrollView.findViewById(R.id.message_container);
        adapter = new MessageMenuAdapter();
        recyclerView = scrollView.findViewById(R.id.menu_list);
        // Orientation 1 is DividerItemDecoration.VERTICAL.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(activity, 1));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemSelectionListener<MenuEntry>() {
            @Override
            public void onItemSelected(MenuEntry menuItem) {
                // The view model handles the chosen entry before the popup starts closing.
                viewModel.onItemClick(menuItem);
                dismiss();
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss call goes through the animated path; the real close happens later, in
        // onShowFinished.
        performDismiss();
    }

    /**
     * Returns this so the call can be chained, and it must come before show, which hands the
     * listener to the view model.
     */
    public MessageMenuPopup setListener(Listener<MenuEntry> listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor, View menuContent) {
        selectedItem = androidx.lifecycle.ViewTreeLifecycleOwner.get(anchor);
        // Without a lifecycle owner the items cannot be observed, so nothing is shown.
        if (selectedItem == null) return;
        viewModel.setCallback(listener);
        // Each emission of menu items loads them into the adapter and runs showAt again.
        viewModel.getMenuItems().observe(
                selectedItem,
                items -> onItemsLoaded(anchor, menuContent, items)
        );
    }

    private void onItemsLoaded(View anchor, View content, List items) {
        adapter.setItems(items);
        showAt(anchor, content);
    }

    private static void updateY(View view, ValueAnimator animation) {
        view.setY((Float) animation.getAnimatedValue());
    }

    private void performDismiss() {
        // Observers are removed first, so no later emission can call showAt during the exit
        // animation.
        if (selectedItem != null && viewModel != null) {
            viewModel.getMenuItems().removeObservers(selectedItem);
        }

        // Hands touches back to the list.
        removeTouchInterceptor();
        ViewAnimations.animateHide(recyclerView, 100);
        // Reverses the show offset over 100 ms, and onShowFinished runs when it ends.
        animateYWithCallback(contentLayout, -offsetY, 100, this::onShowFinished);
    }

    private void onShowFinished() {
        clearBlurEffect();

        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }

        // The PopupWindow dismiss is posted so it runs after the current animation callback
        // returns.
        scrollView.post(super::dismiss);
    }

    private void showAt(View anchor, View menuContent) {
        this.anchorView = anchor;

        // The anchor's y within its parent list.
        float anchorY = anchor.getY();

        ViewParent parent = anchor.getParent();
        // Only anchors that are direct children of a RecyclerView are shown; any other anchor
        // shows nothing.
        if (!(parent instanceof RecyclerView)) return;
        parentList = (RecyclerView) parent;

        addTouchInterceptor();

        int[] anchorXY = new int[2];
        // anchorPositionInList is the list's top on screen and listHeight is its bottom edge; for
        // example, a list at screen y 200 with height 1000 gives 1200.
        parentList.getLocationOnScreen(anchorXY);
        float anchorPositionInList = anchorXY[1];
        float listHeight = anchorPositionInList + ((View) anchor.getParent()).getHeight();

        // A view can have only one parent, so the content is removed from its current parent
        // before it is added here.
        if (menuContent.getParent() != null) ((ViewGroup) menuContent.getParent()).removeView(menuContent);
        menuContainer.addView(menuContent);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuContent.getLayoutParams();
        // The top margin is cleared so the content sits exactly at the y set below.
        params.topMargin = 0;
        menuContent.setLayoutParams(params);

        menuContent.setX(anchor.getX());
        // Places the content at the anchor's screen y, which is its offset in the list plus the
        // list's screen top, for example 300 + 200 = 500.
        contentLayout.setY(anchorY + anchorPositionInList);

        // The popup width becomes the anchor's width; the height stays match-parent.
        setWidth(anchor.getWidth());
        // Measuring now gives contentLayout a measured height for the placement checks before the
        // popup is shown.
        scrollView.measure(
                View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parentList.getHeight(), View.MeasureSpec.EXACTLY)
        );
        // Content taller than the list, with the anchor starting above the screen, gets a starting
        // scroll position.
        if (contentLayout.getMeasuredHeight() > listHeight && anchorY + anchorPositionInList < 0) {
            int startPosition = (int) (contentLayout.getY() - (anchorY - anchorPositionInList));
            scrollView.setStartPosition(startPosition);
        }

        offsetY = 0;

        float top = contentLayout.getY();
        float bottom = contentLayout.getY() + contentLayout.getMeasuredHeight();

        // Content taller than the list is pinned at y 0 if it starts above the screen and
        // otherwise shifted up to y 0. Content that runs past the list bottom is lifted so it ends
        // one menu_bottom_margin above it; for example, bottom 1300, list bottom 1200 and margin
        // 16 give offsetY -116. Content that starts above the screen is pushed down by that
        // amount.
        if (contentLayout.getMeasuredHeight() > listHeight) {
            if (contentLayout.getY() < 0) {
                contentLayout.setY(0);
            } else {
                offsetY = -(anchorY + anchorPositionInList);
            }
        } else if (bottom > listHeight) {
            offsetY = listHeight - bottom - anchor.getContext().getResources().getDimensionPixelSize(R.dimen.menu_bottom_margin);
        } else if (top < 0) {
            offsetY = Math.abs(0 - top);
        }

        // Animates over 400 ms from the current y by offsetY.
        animateTranslation(contentLayout, offsetY, 400);

        // With the narrowed width, Gravity.RIGHT places the popup against the right edge of the
        // list's window.
        showAtLocation(parentList, Gravity.RIGHT, 0, 0);
        // Hides the anchor while its content is in the popup; onShowFinished makes it visible
        // again.
        anchor.setVisibility(View.INVISIBLE);

        applyBlurEffect();

        // Posted so the entrance animations start after showAt returns and the popup is attached.
        scrollView.post(this::startEntranceAnimations);
    }

    private void startEntranceAnimations() {
        // Strips click and long-click listeners from the moved content, so taps on it inside the
        // popup do nothing.
        clearListeners(menuContainer);
        scrollToBottom();
        animateScaleIn();
        fadeInList();
    }

    private void animateTranslation(View view, float offset, int duration) {
        animateYWithCallback(view, offset, duration, null);
    }

    private void animateYWithCallback(View view, float offset, int duration, ClickListener callback) {
        // Animates from the current y to y + offset; a zero offset still runs and still fires the
        // callback.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), view.getY() + offset);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> updateY(view, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so the callback runs either way.
                if (callback != null) callback.onClick();
            }
        });
        animator.start();
    }

    private void scrollToBottom() {
        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(
                scrollView,
                "scrollY",
                (int) (contentLayout.getBottom() - DisplayUtils.getScreenHeight())
        );
        scrollAnimator.setDuration(400);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.start();
    }

    private void clearListeners(View rootView) {
        rootView.setOnClickListener(null);
        rootView.setOnLongClickListener(null);

        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            // Recurses depth-first through every descendant.
            for (int i = 0; i < group.getChildCount(); i++) {
                clearListeners(group.getChildAt(i));
            }
        }
    }

    private void applyBlurEffect() {
        // RenderEffect exists only from API 31 (S), so older versions skip the blur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || activity == null) return;
        Window window = activity.getWindow();
        window.getDecorView().setRenderEffect(
                RenderEffect.createBlurEffect(30f, 30f, Shader.TileMode.MIRROR)
        );
    }

    private void clearBlurEffect() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || activity == null) return;
        Window window = activity.getWindow();
        // Setting null removes the blur.
        window.getDecorView().setRenderEffect(null);
    }

    private void addTouchInterceptor() {
        if (parentList == null) return;
        parentList.addOnItemTouchListener(touchListener);
    }

    private void removeTouchInterceptor() {
        if (parentList == null) return;
        parentList.removeOnItemTouchListener(touchListener);
    }

    private void animateScaleIn() {
        // Scales contentLayout to full size over 200 ms.
        contentLayout.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .start();
    }

    private void fadeInList() {
        // Fades the list in over 200 ms, the reverse of the 100 ms hide on dismiss.
        ViewAnimations.animateShow(recyclerView, 200);
    }
}
