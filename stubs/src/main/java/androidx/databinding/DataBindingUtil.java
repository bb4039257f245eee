// Stand-in for the data-binding library (androidx.databinding, not served): the default component.
package androidx.databinding;

public class DataBindingUtil {
    private static DataBindingComponent defaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }
}
