/*
 * Supplies the entry-set, key-set and values views of a map whose entries sit at integer indexes,
 * so a subclass only has to implement the abstract index hooks. Views read through getElement,
 * with column 0 for keys and 1 for values, and write through removeAt, putEntry, setValueAt and
 * clearEntries, so changes made through a view reach the subclass storage at once. The iterators
 * keep their own index counters and step them back when they remove, which holds only if removeAt
 * closes the gap at that index. The static helpers work on the Map from getMap for the key view.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class MapCollections<K, V> {
   /**
    * Each view is built on the first entrySet, keySet or values call and then cached, so later
    * calls return the same object.
    */
   EntrySetView entrySetView;
   KeySetView keySetView;
   ValuesView valuesView;

   /**
    * True when every element of the collection is a key of the map; an empty collection gives
    * true.
    */
   public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
      Iterator iterator = collection.iterator();

      while(iterator.hasNext()) {
         if (!map.containsKey(iterator.next())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Equal means the same size and the set contains every element of the other; identity
    * short-cuts to true and a non-Set argument gives false.
    */
   public static <T> boolean equalsSet(Set<T> set, Object object) {
      if (set == object) {
         return true;
      } else {
         if (object instanceof Set) {
            Set other = (Set)object;

            try {
               boolean result;
               if (set.size() == other.size() && set.containsAll(other)) {
                  result = true;
               } else {
                  result = false;
               }

               return result;
            } catch (NullPointerException | ClassCastException e) {
               // несравнимые множества считаются неравными
            }
         }

         return false;
      }
   }

   /**
    * Reports a change by comparing the map size before and after, so absent or repeated elements
    * of the collection simply remove nothing.
    */
   public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
      int size = map.size();
      Iterator iterator = collection.iterator();

      while(iterator.hasNext()) {
         map.remove(iterator.next());
      }

      return size != map.size();
   }

   /**
    * Drops keys through the key set's own iterator so the map is not changed behind the walk; the
    * result is true only if the size shrank.
    */
   public static <K, V> boolean retainAllKeys(Map<K, V> map, Collection<?> collection) {
      int size = map.size();
      Iterator keys = map.keySet().iterator();

      while(keys.hasNext()) {
         if (!collection.contains(keys.next())) {
            keys.remove();
         }
      }

      return size != map.size();
   }

   protected abstract void clearEntries();

   /**
    * Column 0 selects the key and column 1 the value, as every caller here uses it.
    */
   protected abstract Object getElement(int index, int column);

   protected abstract Map<K, V> getMap();

   protected abstract int getSize();

   /**
    * A negative result means not found; every caller tests the sign.
    */
   protected abstract int indexOfKey(Object key);

   protected abstract int indexOfValue(Object value);

   protected abstract void putEntry(K key, V value);

   protected abstract void removeAt(int index);

   protected abstract V setValueAt(int index, V value);

   public Set<Map.Entry<K, V>> entrySet() {
      if (this.entrySetView == null) {
         this.entrySetView = new EntrySetView();
      }

      return this.entrySetView;
   }

   public Set<K> keySet() {
      if (this.keySetView == null) {
         this.keySetView = new KeySetView();
      }

      return this.keySetView;
   }

   public Collection<V> values() {
      if (this.valuesView == null) {
         this.valuesView = new ValuesView();
      }

      return this.valuesView;
   }

   /**
    * Copies one column, in index order, into a new array of exactly getSize() slots.
    */
   public Object[] toObjectArray(int column) {
      int size = this.getSize();
      Object[] result = new Object[size];

      for(int index = 0; index < size; ++index) {
         result[index] = this.getElement(index, column);
      }

      return result;
   }

   /**
    * Follows the Collection.toArray(T[]) rule: a short array is replaced by a new one of the same
    * component type, and a longer one gets null just after the last element; with 2 entries and
    * length 5, slots 0 and 1 are filled, slot 2 becomes null and slots 3 and 4 keep their
    * contents.
    */
   public <T> T[] toTypedArray(T[] array, int column) {
      int size = this.getSize();
      if (array.length < size) {
         array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
      }

      for(int index = 0; index < size; ++index) {
         array[index] = (T)this.getElement(index, column);
      }

      if (array.length > size) {
         array[size] = null;
      }

      return array;
   }

   /**
    * Walks one column by index; size is read once at construction and then changed only by this
    * iterator's own remove, so removals made elsewhere meanwhile are not seen.
    */
   final class ColumnIterator<T> implements Iterator<T> {
      boolean canRemove = false;
      final int column;
      int index;
      int size;

      ColumnIterator(int column) {
         this.column = column;
         this.size = MapCollections.this.getSize();
      }

      @Override
      public boolean hasNext() {
         return this.index < this.size;
      }

      @Override
      public T next() {
         if (this.hasNext()) {
            Object element = MapCollections.this.getElement(this.index, this.column);
            ++this.index;
            this.canRemove = true;
            return (T)element;
         } else {
            throw new NoSuchElementException();
         }
      }

      @Override
      public void remove() {
         // Steps back to the slot just returned and removes it, so the next call reads that slot
         // again: after next returned index 2, index is 3, remove sets it to 2 and lowers size,
         // which holds as long as removeAt moves later entries down one slot.
         if (this.canRemove) {
            int removed = this.index - 1;
            this.index = removed;
            --this.size;
            this.canRemove = false;
            MapCollections.this.removeAt(removed);
         } else {
            throw new IllegalStateException();
         }
      }
   }

   /**
    * Acts as both iterator and Map.Entry: next returns this same object, so an entry obtained from
    * it always reflects the iterator's current position and cannot be kept past the next step.
    */
   final class EntryIterator implements Iterator<Map.Entry<K, V>>, Map.Entry<K, V> {
      int end;
      int position;
      /**
       * True between next and remove; every entry method, toString included, throws
       * IllegalStateException while it is false, even before the first next.
       */
      boolean valid;

      EntryIterator() {
         this.valid = false;
         // end is the last valid index and position starts before the first; with 3 entries end is
         // 2 and next moves position through 0, 1 and 2.
         this.end = MapCollections.this.getSize() - 1;
         this.position = -1;
      }

      /**
       * Matches another Map.Entry only when both its key and its value equal those at the current
       * position, compared with ObjectEquality.equal.
       */
      @Override
      public boolean equals(Object object) {
         if (this.valid) {
            if (!(object instanceof Map.Entry)) {
               return false;
            } else {
               Map.Entry entry = (Map.Entry)object;
               boolean keyEqual = ObjectEquality.equal(entry.getKey(), MapCollections.this.getElement(this.position, 0));
               boolean result = false;
               if (keyEqual) {
                  boolean valueEqual = ObjectEquality.equal(entry.getValue(), MapCollections.this.getElement(this.position, 1));
                  result = false;
                  if (valueEqual) {
                     result = true;
                  }
               }

               return result;
            }
         } else {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         }
      }

      @Override
      public K getKey() {
         if (this.valid) {
            return (K)MapCollections.this.getElement(this.position, 0);
         } else {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         }
      }

      @Override
      public V getValue() {
         if (this.valid) {
            return (V)MapCollections.this.getElement(this.position, 1);
         } else {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         }
      }

      @Override
      public boolean hasNext() {
         boolean result;
         if (this.position < this.end) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      /**
       * Key hash XOR value hash with null counting as 0, the same per-entry term that
       * EntrySetView.hashCode sums.
       */
      @Override
      public int hashCode() {
         if (this.valid) {
            Object key = MapCollections.this.getElement(this.position, 0);
            Object value = MapCollections.this.getElement(this.position, 1);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }

            int valueHash;
            if (value == null) {
               valueHash = 0;
            } else {
               valueHash = value.hashCode();
            }

            return keyHash ^ valueHash;
         } else {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         }
      }

      @Override
      public Map.Entry<K, V> next() {
         if (this.hasNext()) {
            ++this.position;
            this.valid = true;
            return this;
         } else {
            throw new NoSuchElementException();
         }
      }

      @Override
      public void remove() {
         // Moves position and end back by one so the following next lands on the entry that took
         // the removed index; with end 2 and position 1, remove leaves 0 and 1, so one more next
         // reaches index 1.
         if (this.valid) {
            MapCollections.this.removeAt(this.position);
            --this.position;
            --this.end;
            this.valid = false;
         } else {
            throw new IllegalStateException();
         }
      }

      @Override
      public V setValue(V value) {
         if (this.valid) {
            // Writes straight into the backing storage and returns whatever setValueAt returns.
            return MapCollections.this.setValueAt(this.position, value);
         } else {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
         }
      }

      @Override
      public String toString() {
         return this.getKey() + "=" + this.getValue();
      }
   }

   /**
    * Supports reads, clear and addAll; add, remove, removeAll, retainAll and both toArray forms
    * throw UnsupportedOperationException.
    */
   final class EntrySetView implements Set<Map.Entry<K, V>> {
      @Override
      public boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
         // Puts every entry and reports a change only if the size differs afterwards, so replacing
         // the values of keys already present returns false.
         int size = MapCollections.this.getSize();
         Iterator iterator = collection.iterator();

         while(iterator.hasNext()) {
            Map.Entry<K, V> entry = (Map.Entry<K, V>)iterator.next();
            MapCollections.this.putEntry(entry.getKey(), entry.getValue());
         }

         boolean changed;
         if (size != MapCollections.this.getSize()) {
            changed = true;
         } else {
            changed = false;
         }

         return changed;
      }

      @Override
      public void clear() {
         MapCollections.this.clearEntries();
      }

      @Override
      public boolean contains(Object object) {
         if (!(object instanceof Map.Entry)) {
            return false;
         } else {
            Map.Entry entry = (Map.Entry)object;
            // Finds the slot by key, then compares the stored value, so a present key with a
            // different value is not contained.
            int index = MapCollections.this.indexOfKey(entry.getKey());
            if (index < 0) {
               return false;
            } else {
               Object stored = MapCollections.this.getElement(index, 1);
               Object value = entry.getValue();
               return ObjectEquality.equal(stored, value);
            }
         }
      }

      @Override
      public boolean containsAll(Collection<?> collection) {
         Iterator iterator = collection.iterator();

         while(iterator.hasNext()) {
            if (!this.contains(iterator.next())) {
               return false;
            }
         }

         return true;
      }

      @Override
      public boolean add(Map.Entry<K, V> entry) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean equals(Object object) {
         return MapCollections.equalsSet(this, object);
      }

      @Override
      public int hashCode() {
         // Sums key hash XOR value hash over all entries, null counting as 0; the sum ignores
         // order and wraps on int overflow. One entry with key hash 6 and value hash 3 gives 6 ^ 3
         // = 5.
         int index = -1 + MapCollections.this.getSize();
         int result = 0;

         while(index >= 0) {
            Object key = MapCollections.this.getElement(index, 0);
            Object value = MapCollections.this.getElement(index, 1);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }
            int valueHash;
            if (value == null) {
               valueHash = 0;
            } else {
               valueHash = value.hashCode();
            }
            result = result + (keyHash ^ valueHash);
            --index;
         }

         return result;
      }

      @Override
      public boolean isEmpty() {
         boolean empty;
         if (MapCollections.this.getSize() == 0) {
            empty = true;
         } else {
            empty = false;
         }

         return empty;
      }

      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
         return new EntryIterator();
      }

      @Override
      public boolean remove(Object object) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean removeAll(Collection<?> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean retainAll(Collection<?> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public int size() {
         return MapCollections.this.getSize();
      }

      @Override
      public Object[] toArray() {
         throw new UnsupportedOperationException();
      }

      @Override
      public <T> T[] toArray(T[] array) {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Adding throws UnsupportedOperationException; containsAll, removeAll and retainAll go through
    * getMap and the static helpers rather than the index hooks.
    */
   final class KeySetView implements Set<K> {
      @Override
      public boolean add(K key) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean addAll(Collection<? extends K> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void clear() {
         MapCollections.this.clearEntries();
      }

      @Override
      public boolean contains(Object object) {
         int index = MapCollections.this.indexOfKey(object);
         boolean found = false;
         if (index >= 0) {
            found = true;
         }

         return found;
      }

      @Override
      public boolean containsAll(Collection<?> collection) {
         return MapCollections.containsAllKeys(MapCollections.this.getMap(), collection);
      }

      @Override
      public boolean equals(Object object) {
         return MapCollections.equalsSet(this, object);
      }

      @Override
      public int hashCode() {
         // Sum of key hashes with null as 0, as the Set hashCode rule asks; key hashes 4 and 7
         // give 11.
         int index = -1 + MapCollections.this.getSize();
         int result = 0;

         while(index >= 0) {
            Object key = MapCollections.this.getElement(index, 0);
            int keyHash;
            if (key == null) {
               keyHash = 0;
            } else {
               keyHash = key.hashCode();
            }
            result += keyHash;
            --index;
         }

         return result;
      }

      @Override
      public boolean isEmpty() {
         boolean empty;
         if (MapCollections.this.getSize() == 0) {
            empty = true;
         } else {
            empty = false;
         }

         return empty;
      }

      @Override
      public Iterator<K> iterator() {
         return new ColumnIterator<>(0);
      }

      @Override
      public boolean remove(Object object) {
         // Looks the key up and removes its slot; an absent key leaves the map unchanged and
         // returns false.
         int index = MapCollections.this.indexOfKey(object);
         if (index >= 0) {
            MapCollections.this.removeAt(index);
            return true;
         } else {
            return false;
         }
      }

      @Override
      public boolean removeAll(Collection<?> collection) {
         return MapCollections.removeAllKeys(MapCollections.this.getMap(), collection);
      }

      @Override
      public boolean retainAll(Collection<?> collection) {
         return MapCollections.retainAllKeys(MapCollections.this.getMap(), collection);
      }

      @Override
      public int size() {
         return MapCollections.this.getSize();
      }

      @Override
      public Object[] toArray() {
         return MapCollections.this.toObjectArray(0);
      }

      @Override
      public <T> T[] toArray(T[] array) {
         return MapCollections.this.toTypedArray(array, 0);
      }
   }

   /**
    * Values may repeat, so contains and remove go through indexOfValue and remove deletes only the
    * single slot that lookup returns.
    */
   final class ValuesView implements Collection<V> {
      @Override
      public boolean add(V value) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean addAll(Collection<? extends V> collection) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void clear() {
         MapCollections.this.clearEntries();
      }

      @Override
      public boolean contains(Object object) {
         int index = MapCollections.this.indexOfValue(object);
         boolean found = false;
         if (index >= 0) {
            found = true;
         }

         return found;
      }

      @Override
      public boolean containsAll(Collection<?> collection) {
         Iterator iterator = collection.iterator();

         while(iterator.hasNext()) {
            if (!this.contains(iterator.next())) {
               return false;
            }
         }

         return true;
      }

      @Override
      public boolean isEmpty() {
         boolean empty;
         if (MapCollections.this.getSize() == 0) {
            empty = true;
         } else {
            empty = false;
         }

         return empty;
      }

      @Override
      public Iterator<V> iterator() {
         return new ColumnIterator<>(1);
      }

      @Override
      public boolean remove(Object object) {
         int index = MapCollections.this.indexOfValue(object);
         if (index >= 0) {
            MapCollections.this.removeAt(index);
            return true;
         } else {
            return false;
         }
      }

      /**
       * After removing a slot, current is set to index - 1 so the loop revisits the same index,
       * which then holds the following entry, and size drops to match. For values [a, b, a] and
       * collection {a}: index 0 is removed, b moves to 0 and is kept, then the a now at 1 is
       * removed, leaving [b] and returning true.
       */
      @Override
      public boolean removeAll(Collection<?> collection) {
         boolean result = false;
         int size = MapCollections.this.getSize();
         int index = 0;

         boolean changed;
         int current;
         for(changed = false; index < size; index = current + 1) {
            if (collection.contains(MapCollections.this.getElement(index, 1))) {
               MapCollections.this.removeAt(index);
               current = index - 1;
               --size;
               changed = true;
            } else {
               current = index;
            }
         }

         if (changed) {
            result = true;
         }

         return result;
      }

      /**
       * Same walk as removeAll with the test inverted, so an empty collection removes every value.
       */
      @Override
      public boolean retainAll(Collection<?> collection) {
         boolean result = false;
         int size = MapCollections.this.getSize();
         int index = 0;

         boolean changed;
         int current;
         for(changed = false; index < size; index = current + 1) {
            if (!collection.contains(MapCollections.this.getElement(index, 1))) {
               MapCollections.this.removeAt(index);
               current = index - 1;
               --size;
               changed = true;
            } else {
               current = index;
            }
         }

         if (changed) {
            result = true;
         }

         return result;
      }

      @Override
      public int size() {
         return MapCollections.this.getSize();
      }

      @Override
      public Object[] toArray() {
         return MapCollections.this.toObjectArray(1);
      }

      @Override
      public <T> T[] toArray(T[] array) {
         return MapCollections.this.toTypedArray(array, 1);
      }
   }
}
