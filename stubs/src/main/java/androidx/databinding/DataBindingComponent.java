// Stand-in for the data-binding library (androidx.databinding, not served): the component type the
// generated bindings pass along. This app's bindings use none, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
