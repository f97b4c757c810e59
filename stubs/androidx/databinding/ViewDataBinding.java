// Stand-in for the data binding runtime (androidx.databinding), which is not served here: the base
// type of the app's binding classes.
package androidx.databinding;

public abstract class ViewDataBinding {
}
