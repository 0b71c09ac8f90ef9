/*
 * Lists the terminal's chart objects in a RecyclerView and drives navigation from that list.
 * onStart fills the adapter from the terminal and registers the toolbar menu provider, which
 * onStop removes. Tapping a row opens the object's info screen, the add item opens the add screen,
 * and the adapter's favourite callback passes an object type to openChart. In selection mode taps
 * toggle rows, and deleteSelected removes the chosen objects from the terminal and reloads the
 * list.
 */
package net.syronix.metatrader4.ui.objects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalObject;
import net.syronix.metatrader4.types.ObjectInfoLight;

import unnamed.DisplayUtils;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.IconLoader;
import unnamed.ObjectTypeTracker;
import unnamed.PageController;
import unnamed.ToolbarFinder;

public class ObjectsFragment extends ObjectsFragmentBase {
	PageController navigator;
	private Toolbar toolbar;

	private final ObjectsAdapter objectsAdapter = new ObjectsAdapter();

	public ObjectsFragment() {
		super(2);
	}

	/**
	 * Row taps: position 0 is ignored, in selection mode a tap toggles the row, and otherwise the
	 * object's name goes to the info screen under "EXTRA_OBJECT_NAME".
	 */
	private void onObjectClicked(int position, ObjectInfoLight info) {
		if (position == 0) {
			return;
		}

		if (isSelectionEnabled()) {
			toggleSelection(position);
			return;
		}

		if (info != null) {
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_OBJECT_NAME", info.name);
			NavHostFragment.findNavController(this).navigate(R.id.nav_object_info, bundle);
		}
	}

	/**
	 * Replaces the adapter's contents with a fresh list filled by the terminal; without a terminal
	 * the adapter keeps its old rows.
	 */
	private void loadObjects(ObjectsAdapter adapter) {
		TerminalObject terminal = TerminalInstance.getInstance();
		if (terminal == null || adapter == null) {
			return;
		}

		ArrayList<ObjectInfoLight> objects = new ArrayList<>();
		terminal.objectsInfoGet(objects);
		adapter.setObjects(objects);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_object, container, false);
	}

	@Override
	public void addMenuItems(Menu menu, MenuInflater menuInflater) {
		super.addMenuItems(menu, menuInflater);
		MenuItem add = menu.add(Menu.NONE, R.id.add_object, 0, R.string.object_add_title);
		add.setIcon(new IconLoader(requireContext()).getIcon(R.drawable.ic_menu_add));
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == R.id.add_object) {
			NavHostFragment.findNavController(this).navigate(R.id.nav_object_add);
			return true;
		}
		// When the base class handles the item, the rows are redrawn to show its change.
		boolean result = super.onOptionsItemSelected(item);
		if (result) {
			objectsAdapter.notifyDataSetChanged();
		}
		return result;
	}

	@Override
	protected void deleteSelected() {
		// Deletes each selected object by name, skipping null entries, then publishes one event
		// for the whole batch rather than one per object.
		TerminalInstance terminal = TerminalInstance.getInstance();
		if (terminal != null) {
			for (ObjectInfoLight info : objectsAdapter.getSelected()) {
				if (info == null) {
					continue;
				}
				terminal.deleteObject(info.name);
			}
			terminal.publishEvent(3002);
		}

		// The list is reloaded even without a terminal, and the adapter goes back to normal mode.
		loadObjects(objectsAdapter);
		objectsAdapter.setMode(ObjectsAdapter.SelectionMode.NORMAL);
	}

	@Override
	protected boolean isAllSelected() {
		return objectsAdapter.getItemCount() != objectsAdapter.getSelected().size();
	}

	@Override
	protected void selectAll() {
		if (objectsAdapter.getItemCount() == 0) {
			return;
		}

		if (!isAllSelected()) {
			objectsAdapter.clearSelection();
		} else {
			objectsAdapter.selectAll();
		}
	}

	@Override
	protected boolean setSelectionMode(boolean editMode) {
		// The adapter mode follows the base class, DELETE while selecting and NORMAL otherwise;
		// nothing changes if the base class refuses the switch.
		if (super.setSelectionMode(editMode)) {
			ObjectsAdapter.SelectionMode mode = editMode
					? ObjectsAdapter.SelectionMode.DELETE
					: ObjectsAdapter.SelectionMode.NORMAL;
			objectsAdapter.setMode(mode);
			return true;
		}
		return false;
	}

	/**
	 * Selects the given object type in the terminal and switches the chart cursor mode; a type the
	 * terminal rejects throws IllegalStateException naming it. On tablets control then passes to
	 * navigator.handleEvent, otherwise a flag is set for the chart destination.
	 */
	private void openChart(int item) {
		TerminalInstance terminal = TerminalInstance.getInstance();
		if (terminal == null) {
			return;
		}
		if (!terminal.objectSelect(item)) {
			throw new IllegalStateException("Illegal type of object: " + item);
		}
		ObjectTypeTracker.track(item);
		terminal.historyChartCursorMode(1000);

		if (DisplayUtils.isTablet()) {
			navigator.handleEvent(this);
		} else {
			navigator.setFlag(R.id.nav_chart, Boolean.FALSE);
		}
	}

	private final MenuProvider menuProvider = new MenuProvider() {
		@Override
		public boolean onMenuItemSelected(MenuItem menuItem) {
			return onOptionsItemSelected(menuItem);
		}

		@Override
		public void onPrepareMenu(Menu menu) {
			MenuHelper.onPrepareMenu(this, menu);
		}

		@Override
		public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
			addMenuItems(menu, menuInflater);
		}

		@Override
		public void onMenuClosed(Menu menu) {
			MenuHelper.onMenuClosed(this, menu);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		setTitleRes(R.string.objects_title);
		inflateOptionsMenu();

		loadObjects(objectsAdapter);
		// Paired with the removal in onStop, so the provider is not added twice across restarts.
		if (toolbar != null) {
			toolbar.addMenuProvider(menuProvider);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (toolbar != null) {
			toolbar.removeMenuProvider(menuProvider);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		objectsAdapter.setItemClickListener(this::onObjectClicked);
		objectsAdapter.setFavoriteClickListener(this::openChart);

		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setAdapter(objectsAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
		// The toolbar found here is used by onStart, onStop and inflateOptionsMenu, which skip it
		// while it is null.
		toolbar = ToolbarFinder.findToolbar(this);
	}

	@Override
	protected boolean inflateOptionsMenu() {
		// Makes the toolbar rebuild its items through the menu provider, so addMenuItems runs
		// again.
		if (toolbar != null) {
			toolbar.invalidateMenu();
		}
		return super.inflateOptionsMenu();
	}
}
