/*
 * Controls a toolbar whose root is found through the activity. The toolbar has a left button, a
 * secondary button, a search input and title views. Construction finds that root, reads the
 * current navigation destination to choose a Page, wires each view to an optional listener and
 * applies that page's layout. setPage decides which containers and buttons are visible, and each
 * fluent setter returns this so calls can be chained. dispatchText forwards text to textListener,
 * and focus changes flip the focused flag that drives the icon, keyboard hiding and focusListener.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import net.syronix.channels.ViewControllerBase;

public class ToolbarPanel extends ViewControllerBase {

    /**
     * detectPage only ever picks the first three values; HIDDEN is reached only through setPage.
     */
    public enum Page {
        MAIN_PAGE,
        CHAT_PAGE,
        INNER_PAGE,
        HIDDEN
    }

    /**
     * Stays MAIN_PAGE when the navigation controller has no current destination.
     */
    private Page page = Page.MAIN_PAGE;

    private ConstraintLayout mainContainer;
    private RelativeLayout innerContainer;

    private ImageView leftButton;
    private ImageView secondaryButton;
    private ImageView clearButton;

    private EditText searchInput;
    private ImageView focusIcon;
    private TextView headerTitle;
    private TextView subtitleView;
    private TextView textView;
    private ImageView iconView;

    /**
     * Each listener is optional: the matching click handler ignores the click while it is null.
     */
    private ClickListener backClickListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private ResultCallback5<Boolean> focusListener;
    private ResultCallback5<String> textListener;

    /**
     * Starts false; onFocusChanged flips it and updates the icon, the keyboard and focusListener
     * from it.
     */
    private boolean focused;

    public ToolbarPanel(final Activity activity, final Context context, View root) {
        this(activity, context, root, R.id.toolbar_layout);
    }

    public ToolbarPanel(final Activity activity, final Context context, View root, int layoutRes) {
        super(activity, context, root);
        init(layoutRes);
    }

    /**
     * Navigation.findNavController throws if rootView is not inside a navigation host, so the root
     * must sit in one before this runs.
     */
    private void detectPage() {
        final NavDestination entry = Navigation.findNavController(rootView).getCurrentDestination();
        if (entry != null) {
            if (entry.getId() == R.id.main_page_id) {
                page = Page.MAIN_PAGE;
            } else if (entry.getId() == R.id.chat_page_id) {
                page = Page.CHAT_PAGE;
            } else {
                page = Page.INNER_PAGE;
            }
        }
    }

    private void findView2(final int viewId) {
        // contentView comes from the activity by id and is assigned before initViews runs its
        // findView calls.
        contentView = activity.findViewById(viewId);
    }

    private void initViews() {
        leftButton = (ImageView) findView(R.id.left_button);
        iconView = (ImageView) findView(R.id.icon_view);
        secondaryButton = (ImageView) findView(R.id.secondary_button);
        subtitleView = (TextView) findView(R.id.subtitle_view);
        clearButton = (ImageView) findView(R.id.clear_button);

        textView = (TextView) findView(R.id.text_view);
        mainContainer = (ConstraintLayout) findView(R.id.main_container);
        innerContainer = (RelativeLayout) findView(R.id.inner_container);
        searchInput = (EditText) findView(R.id.search_input);
        focusIcon = (ImageView) findView(R.id.search_icon_view);
        headerTitle = (TextView) findView(R.id.header_title);

        leftButton.setOnClickListener(this::onLeftClick);
        secondaryButton.setOnClickListener(this::onRightClick);
        mainContainer.setOnClickListener(this::onBackClick);
        focusIcon.setOnClickListener(this::onFocusButtonClick);

        // The search is cleared before the watcher and focus listener are attached, so this first
        // clear fires neither textListener nor onFocusChanged and focused stays false.
        clearSearch();
        searchInput.addTextChangedListener(new ToolbarSearchWatcher(this));
        searchInput.setOnFocusChangeListener(this::onFocusChanged);

        // Applies the page that detectPage chose.
        setPage(page);
    }

    private void onLeftClick(final View v) {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
    }

    private void onRightClick(final View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    private void onBackClick(final View v) {
        if (backClickListener != null) {
            backClickListener.onClick();
        }
    }

    private void onFocusButtonClick(final View v) {
        clearSearch();
    }

    private void notifyText(String text) {
        if (textListener != null) {
            textListener.onResult(text);
        }
    }

    // Toggles the focus state on every focus change instead of reading hasFocus.
    private void onFocusChanged(View view, boolean hasFocus) {
        focused = !focused;
        focusIcon.setImageResource(focused
                ? R.drawable.ic_clear
                : R.drawable.ic_search);

        if (!focused) {
            // The keyboard insets are hidden whenever the flag turns false.
            ViewUtils.hideImeInsets(activity.getWindow(), rootView);
        }

        if (focusListener != null) {
            focusListener.onResult(focused);
        }
    }

    private void clearSearch() {
        searchInput.getText().clear();
        searchInput.clearFocus();
    }

    // Entry point for the search text watcher.
    public static void dispatchText(ToolbarPanel panel, String text) {
        panel.notifyText(text);
    }

    private void init(int layoutRes) {
        findView2(layoutRes);
        detectPage();
        initViews();
    }

    /**
     * Besides setting the image, this forces the view to VISIBLE, so setting an icon also shows a
     * button that was hidden.
     */
    public ToolbarPanel showDrawable(final ImageView buttonView, final Drawable drawable) {
        buttonView.setImageDrawable(drawable);
        buttonView.setVisibility(View.VISIBLE);

        return this;
    }

    public ToolbarPanel showImage(final ImageView buttonView, int imageResId) {
        buttonView.setImageResource(imageResId);
        buttonView.setVisibility(View.VISIBLE);

        return this;
    }

    public ToolbarPanel setLeftIcon(int imageResId) {
        return showImage(leftButton, imageResId);
    }

    public ToolbarPanel setLeftDrawable(final Drawable drawable) {
        return showDrawable(leftButton, drawable);
    }

    public ToolbarPanel setLeftListener(final ClickListener leftListener) {
        this.leftClickListener = leftListener;
        return this;
    }

    public ToolbarPanel setRightIcon(int buttonRes) {
        return showImage(secondaryButton, buttonRes);
    }

    public ToolbarPanel setRightListener(final ClickListener rightListener) {
        this.rightClickListener = rightListener;
        return this;
    }

    public ToolbarPanel setBackListener(final ClickListener backListener) {
        this.backClickListener = backListener;
        return this;
    }

    public ToolbarPanel setIconDrawable(final Drawable drawable) {
        return showDrawable(iconView, drawable);
    }

    public ToolbarPanel setFocusListener(final ResultCallback5<Boolean> focusListener) {
        this.focusListener = focusListener;
        return this;
    }

    public ToolbarPanel setTextListener(final ResultCallback5<String> textListener) {
        this.textListener = textListener;
        return this;
    }

    public ToolbarPanel hideLeftButton() {
        leftButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Each page has its own set of visible views; any value not listed changes no visibility but
     * still resets the margin below.
     */
    public ToolbarPanel setPage(final Page mode) {
        if (mode == Page.MAIN_PAGE) {
            // MAIN_PAGE shows the inner container with both buttons and hides the title and the
            // main container.
            hideViews(headerTitle, mainContainer);
            showViews(leftButton, innerContainer, secondaryButton);

            setLeftIcon(R.drawable.ic_back);
            setRightIcon(R.drawable.ic_menu);
        } else if (mode == Page.CHAT_PAGE) {
            hideViews(headerTitle, innerContainer);
            showViews(leftButton, mainContainer, secondaryButton);

            setLeftIcon(R.drawable.ic_back);
            setRightIcon(R.drawable.ic_search);
            // This must come after setRightIcon, because showImage makes the button visible; in
            // the other order the button would stay shown.
            hideView(secondaryButton);
        } else if (mode == Page.INNER_PAGE) {
            // INNER_PAGE leaves only the header title visible.
            hideViews(mainContainer, innerContainer, leftButton, secondaryButton);
            showView(headerTitle);
        } else if (mode == Page.HIDDEN) {
            hideViews(mainContainer, innerContainer, leftButton, secondaryButton, headerTitle);
        }

        // The cast needs leftButton's layout params to be MarginLayoutParams; its right margin is
        // button_margin on INNER_PAGE and 0 on every other page.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
        lp.rightMargin = mode == Page.INNER_PAGE
                ? getDimensionPixel(R.dimen.button_margin)
                : 0;
        // Setting the params again applies the new margin to the view.
        leftButton.setLayoutParams(lp);

        return this;
    }

    public ToolbarPanel setSearchText(final String text) {
        textView.setText(text);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the text and the clear
        // button.
        if (!TextUtils.isEmpty(text)) {
            showViews(textView, clearButton);
        } else {
            hideViews(textView, clearButton);
        }

        return this;
    }

    /**
     * The same text goes to both the header title and the subtitle; the page decides which of them
     * is visible.
     */
    public ToolbarPanel setTitleResource(int resId) {
        headerTitle.setText(resId);
        subtitleView.setText(resId);

        return this;
    }

    public ToolbarPanel setTitle(final String title) {
        headerTitle.setText(title);
        subtitleView.setText(title);

        return this;
    }

    /**
     * Returns R.id.toolbar_layout no matter which layoutRes was given to the constructor; init
     * looks that one up through findView2.
     */
    @Override
    protected int getContentViewId() {
        return R.id.toolbar_layout;
    }
}
