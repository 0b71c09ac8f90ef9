// Stands in for androidx.databinding.DataBindingComponent: the holder of binding adapters a binding may be given.
package androidx.databinding;

public interface DataBindingComponent {
}
