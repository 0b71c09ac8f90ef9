package net.syronix.metatrader4.ui.objects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.ObjectInfo;

import unnamed.DisplayUtils;
import unnamed.DrawingToolIcons;
import unnamed.ObjectTypeTracker;
import unnamed.PageController;

/**
 * Lists the drawing tools (object types 0 to 23); picking one selects it on the chart, where the
 * next tap places the new object, and returns to the chart.
 */
public class ObjectAddFragment extends HiltObjectAddFragmentBase {
	/**
	 * Row positions 0 to 23 are passed as the object type to objectSelect, ObjectInfo and
	 * DrawingToolIcons, so this count must match those tables.
	 */
	private static final int OBJECT_TYPES = 24;

	/**
	 * Not annotated for injection here; it is assigned from outside this class before a type is
	 * picked.
	 */
	PageController navigator;

	public ObjectAddFragment() {
		super(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_object_add, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = view.findViewById(R.id.object_types);
		if (list == null) {
			return;
		}
		list.setAdapter(new ObjectTypesAdapter());
		list.setOnItemClickListener(this::onTypeClicked);
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.object_add_title));
	}

	private void onTypeClicked(AdapterView<?> parent, View view, int position, long id) {
		TerminalInstance terminal = TerminalInstance.getInstance();
		// With no terminal, or when the terminal rejects the type, nothing is tracked and the
		// screen stays open.
		if (terminal == null || !terminal.objectSelect(position)) {
			return;
		}
		// Only types that the terminal accepted are tracked.
		ObjectTypeTracker.track(position);
		terminal.historyChartCursorMode(1000);

		// As in ObjectsFragment: tablets raise an event through the navigator; other devices set a
		// flag on the chart destination.
		if (DisplayUtils.isTablet()) {
			navigator.handleEvent(this);
		} else {
			navigator.setFlag(R.id.nav_chart, Boolean.FALSE);
		}
	}

	/** One row per object type: its icon and its name under its group. */
	private class ObjectTypesAdapter extends ArrayAdapter<String> {
		ObjectTypesAdapter() {
			super(requireContext(), android.R.layout.simple_list_item_1);
			// Types are added in order from 0, so each row position equals its object type.
			for (int type = 0; type < OBJECT_TYPES; type++) {
				add(ObjectInfo.getGroupName(getContext(), type) + ": " + ObjectInfo.getObjectName(getContext(), type));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			// The simple_list_item_1 row is a TextView; any other row keeps no icon.
			if (row instanceof TextView) {
				((TextView) row).setCompoundDrawablesRelativeWithIntrinsicBounds(DrawingToolIcons.getToolIconRes(position), 0, 0, 0);
			}
			return row;
		}
	}
}
