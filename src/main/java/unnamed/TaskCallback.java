/*
 * Single-method callback that receives a TypeRegistrable when a task finishes.
 */
package unnamed;

public interface TaskCallback
{
    void onTaskFinished(TypeRegistrable<?> mgr);
}
