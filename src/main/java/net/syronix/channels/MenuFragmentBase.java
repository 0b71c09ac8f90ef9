/*
 * Base fragment that holds a title-bar helper and writes titles both into it and into its own
 * title views. onCreate turns the options menu on and creates a helper through the factory when
 * the tablet layout is inactive and none was set. setToolbarHost can supply or replace it at any
 * time. onStart registers the fragment with a new MenuRegistrar against its host activity.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import unnamed.TabletLayoutStatus;
import unnamed.ChatTitleBar;
import unnamed.MenuCallbackFactory;
import unnamed.MenuRegistrar;
import unnamed.ChatTitleBarClient;

public abstract class MenuFragmentBase extends BaseFragment implements ChatTitleBarClient {

    /**
     * Both must be set before onCreate, which always reads tabletLayout and uses the factory when
     * the tablet layout is inactive.
     */
    TabletLayoutStatus tabletLayout;
    MenuCallbackFactory menuHelperFactory;

    /**
     * Stays null in tablet layout unless set through setToolbarHost. Every use checks for null.
     */
    private ChatTitleBar menuHelper;

    @Override
    public void setToolbarHost(ChatTitleBar toolbarHost) {
        this.menuHelper = toolbarHost;
    }

    /**
     * Subclass hook, empty by default, called before the helper adds its own items.
     */
    public void addMenuItems(Menu menu, MenuInflater inflater) {
    }

    protected final void setSubtitle(String text) {
        if (this.menuHelper != null) {
            this.menuHelper.showSubtitle(text, 17);
        }
    }

    protected final void setTitleRes(int textResId) {
        showTitle(this.menuHelper, getString(textResId));
    }

    protected final void setTitle(String text) {
        showTitle(this.menuHelper, text);
    }

    /**
     * Writes the text into toolbar_title when a toolbar exists, into screen_title when the root
     * view has it, and then into the helper. Missing views or non-TextViews are skipped. With a
     * toolbar but no root view it returns early, so the helper is not updated.
     */
    protected void showTitle(ChatTitleBar helper, String text) {
        View rootView;
        View contentView;
        if (getToolbar() != null) {
            rootView = getView();
            if (rootView == null) {
                return;
            }
            View titleView = rootView.findViewById(R.id.toolbar_title);
            if (titleView instanceof TextView) {
                ((TextView)titleView).setText(text);
            }
        }

        rootView = getView();
        if (rootView != null) {
            contentView = rootView.findViewById(R.id.screen_title);
            if (contentView instanceof TextView) {
                ((TextView)contentView).setText(text);
            }
        }

        if (helper != null) {
            helper.showTitle(text, 17);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Only one helper is created: a host set earlier through setToolbarHost is kept.
        if (!this.tabletLayout.isActive() && this.menuHelper == null) {
            ChatTitleBar helper = this.menuHelperFactory.create(this);
            this.setToolbarHost(helper);
        }
    }

    /**
     * Final, so subclasses add items only through addMenuItems. The helper inflates its items
     * after them.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        this.addMenuItems(menu, inflater);

        if (this.menuHelper != null) {
            this.menuHelper.inflateMenu(menu, inflater);
        }

        menu.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        MenuRegistrar registrar = new MenuRegistrar();
        registrar.register(this.getActivity(), this);
    }
}
