/*
 * Base for immutable sets. construct removes duplicates through an open-addressed table sized by
 * chooseTableSize, then picks an empty, single-element or hashed set. equals compares size and
 * containsAll, and hashCode sums the element hashes over the subclass's iterator.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public abstract class UnmodifiableSet<E> extends UnmodifiableCollection<E> implements Set<E> {
	private transient ImmutableListBase<E> asListCache;

	UnmodifiableSet() {
	}

	/**
	 * Returns the smallest power of two whose 0.7 share holds the size, treating sizes below 2 as
	 * 2; for example, 2 gives 4 and 3 gives 8. From 751619276 up it returns 1073741824, and from
	 * 1073741824 up it throws.
	 */
	static int chooseTableSize(int setSize) {
		int tableSize;
		int max = Math.max(setSize, 2);
		if (max < 751619276) {
			tableSize = Integer.highestOneBit(max - 1);
			do {
				tableSize += tableSize;
			} while (((double) tableSize) * 0.7d < ((double) max));
			return tableSize;
		} else if (max < 1073741824) {
			return 1073741824;
		} else {
			throw new IllegalArgumentException("collection too large");
		}
	}

	public static <E> UnmodifiableSet<E> of(E e1, E e2) {
		return construct(2, e1, e2);
	}

	private static <E> UnmodifiableSet<E> construct(int n, Object... contents) {
		switch (n) {
			case 0:
				return HashedUnmodifiableSet.EMPTY;
			case 1:
				return new SingleElementSet((Object) contents[0]);
			default:
				Object[] table = new Object[chooseTableSize(n)];
				int mask = table.length - 1;
				int hashCode = 0;
				int uniques = 0;
				for (int i = 0; i < n; i++) {
					Object element = contents[i];
					if (element == null) {
						throw new NullPointerException("at index " + i);
					}
					int hash = element.hashCode();
					int j = HashUtil.mixHash(hash);
					while (true) {
						int index = j & mask;
						Object value = table[index];
						if (value == null) {
							// Unique elements are packed to the front of contents in first-seen
							// order, and hashCode adds only their hashes.
							contents[uniques] = element;
							table[index] = element;
							hashCode += hash;
							uniques++;
							break;
						} else if (value.equals(element)) {
							break;
						} else {
							j++;
						}
					}
				}
				Arrays.fill(contents, uniques, n, null);
				if (uniques == 1) {
					return new SingleElementSet((Object) contents[0]);
				}
				// Keeps the table unless duplicates left it over twice the needed size. For
				// example, 6 inputs get 16 slots, but 2 uniques need only 4, which is below 8, so
				// the set is rebuilt with n = 2.
				if (chooseTableSize(uniques) >= table.length / 2) {
					return new HashedUnmodifiableSet(uniques <= 0 ? Arrays.copyOf(contents, uniques) : contents, hashCode, table, mask, uniques);
				}
				return construct(uniques, contents);
		}
	}

	public final boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		// Unequal hash codes reject quickly only when both sides report fast hash codes; the base
		// returns false, so only subclasses that override isHashCodeFast get this shortcut.
		if ((object instanceof UnmodifiableSet) && isHashCodeFast() && ((UnmodifiableSet) object).isHashCodeFast() && hashCode() != object.hashCode()) {
			return false;
		}
		if (object == this) {
			return true;
		}
		if (object instanceof Set) {
			Set that = (Set) object;
			try {
				if (size() == that.size() && containsAll(that)) {
					return true;
				}
			} catch (NullPointerException e) {
			} catch (ClassCastException e2) {
			}
		}
		return false;
	}

	public int hashCode() {
		int hash = 0;
		Iterator it = iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			hash += obj != null ? obj.hashCode() : 0;
		}
		return hash;
	}

	public ReadOnlyIterator<E> iterator() {
		return createIterator();
	}

	public final ImmutableListBase<E> asList() {
		// Built from toArray on the first call and kept in the transient field.
		ImmutableListBase<E> list = this.asListCache;
		if (list != null) {
			return list;
		}
		ImmutableListBase<E> createAsList = createAsList();
		this.asListCache = createAsList;
		return createAsList;
	}

	ImmutableListBase<E> createAsList() {
		Object[] array = toArray();
		return ImmutableListBase.fromArray(array, array.length);
	}

	boolean isHashCodeFast() {
		return false;
	}

	public abstract ReadOnlyIterator<E> createIterator();
}
