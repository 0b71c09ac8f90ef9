package unnamed;

// Abstract base of a Hilt component
public abstract class BaseComponent
    implements ComponentInjector,
               EntryPoints.ComponentEntryPoint,
               DialogListener,
               dagger.hilt.android.internal.managers.a.a_2,
               ComponentHolder,
               BuilderEntryPoint,
               InjectedComponent
{
}
