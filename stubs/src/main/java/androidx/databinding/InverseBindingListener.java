// Stands in for androidx.databinding.InverseBindingListener: told when a two-way bound view's value changes.
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
