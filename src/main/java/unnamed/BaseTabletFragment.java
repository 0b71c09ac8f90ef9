package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.UUID;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

/**
 * A tablet page (layout tablet_page): the side menu on the left (menu_list), a draggable guideline
 * (guideline, handle drag_indicator), and the page's own navigation graph in tablet_content. The
 * page's side menu item is reported to onMenuItemSelected when tapped.
 */
public abstract class BaseTabletFragment extends Fragment implements MenuListHelper.OnItemSelectedListener {
    protected PageController router;
    protected MenuListHelper menuHelper;
    protected LeftGuideHelper guideHelper;

    /** The graph the page hosts. */
    public abstract NavConfig getNavConfig();

    /** Keys the page's hosted graph, so it is found again after the page is recreated. */
    public abstract UUID getFragmentUuid();

    /** A side menu item was tapped. */
    public void onMenuItemSelected(int itemId) {
    }

    @Override
    public void onItemSelected(int itemId) {
        onMenuItemSelected(itemId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other activities leave router null, and MenuListHelper then receives null.
        if (context instanceof MetaTraderBaseActivity) {
            router = ((MetaTraderBaseActivity) context).getNavigationManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View menuList = view.findViewById(R.id.menu_list);
        // Without a ListView under menu_list, menuHelper stays null. The same holds for
        // guideHelper without a Guideline.
        if (menuList instanceof ListView) {
            menuHelper = new MenuListHelper((ListView) menuList, router, requireContext(), this);
        }
        final View guideline = view.findViewById(R.id.guideline);
        if (guideline instanceof Guideline) {
            guideHelper = new LeftGuideHelper((Guideline) guideline, view);
            final View handle = view.findViewById(R.id.drag_indicator);
            if (handle != null) {
                // Touches on the handle go to guideHelper.
                handle.setOnTouchListener(guideHelper);
            }
        }
        // After recreation, the child manager restores the host under this tag. A new host is
        // added only when none is found, so getFragmentUuid must give the same value each time.
        final String tag = getFragmentUuid().toString();
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            final NavConfig config = getNavConfig();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.tablet_content, NavHostFragment.create(config.graphId), tag)
                    .commitNow();
        }
    }
}
