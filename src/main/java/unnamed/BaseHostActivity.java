/*
 * Abstract type that joins five interfaces and adds no members.
 */
package unnamed;

public abstract class BaseHostActivity
        implements HiltContextCheck.EventListener, ViewHost.ViewHostListener,
        ServiceComponentHolder.ServiceComponentBuilder, ComponentHolder, ComponentInterface {
}
