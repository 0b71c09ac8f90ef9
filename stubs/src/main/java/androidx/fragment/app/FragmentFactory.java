// Stand-in for androidx.fragment.app.FragmentFactory (fragment).
package androidx.fragment.app;

/** Makes fragments from their class name through the public no-argument constructor. */
public class FragmentFactory {

    public Fragment instantiate(ClassLoader classLoader, String className) {
        try {
            Class<? extends Fragment> cls = Class.forName(className, false, classLoader).asSubclass(Fragment.class);
            return cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + className, e);
        }
    }
}
