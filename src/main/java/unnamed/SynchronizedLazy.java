/*
 * Lazily creates one object from a Provider on first request, using double-checked locking so
 * later calls skip the lock once the object exists.
 */
package unnamed;

public final class SynchronizedLazy implements ComponentManager<Object> {
   private final Provider factory;
   /**
    * volatile lets the unlocked first check see a fully created object from another thread.
    */
   private volatile Object instance = null;
   private final Object lock = new Object();

   public SynchronizedLazy(Provider factory) {
      this.factory = factory;
   }

   @Override
   public Object generatedComponent() {
      if (this.instance == null) {
         Object monitor = this.lock;
         synchronized(monitor) {
            // Checked again under the lock so two racing threads call the factory once; a null
            // result leaves the field empty and the factory runs again next time.
            if (this.instance == null) {
               this.instance = this.factory.get();
            }
         }
      }

      return this.instance;
   }
}
