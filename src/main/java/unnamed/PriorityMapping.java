/*
 * Maps Priority values to the codes 0, 1 and 2 and back. The static block fills the HashMap, then
 * mirrors each pair into the SparseArray.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

public final class PriorityMapping {
	private static SparseArray<Priority> priorityByValue = new SparseArray<>();
	private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();

	static {
		valueByPriority.put(Priority.DEFAULT, 0);
		valueByPriority.put(Priority.VERY_LOW, 1);
		valueByPriority.put(Priority.HIGHEST, 2);

		for (Priority priority : valueByPriority.keySet()) {
			priorityByValue.append(valueByPriority.get(priority), priority);
		}
	}

	public static int toValue(Priority priority) {
		Integer value = valueByPriority.get(priority);
		if (value == null) {
			// Thrown for any Priority outside the three mapped ones, and for null.
			throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
		}
		return value;
	}

	public static Priority fromValue(int value) {
		Priority priority = priorityByValue.get(value);
		if (priority == null) {
			// Any code outside 0 to 2 fails; for example, fromValue(2) returns HIGHEST.
			throw new IllegalArgumentException("Unknown Priority for value " + value);
		}
		return priority;
	}
}
