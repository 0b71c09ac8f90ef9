/*
 * Single-method callback that receives a result of type S.
 */
package unnamed;

public abstract interface ResultCallback<S>
{
  public abstract void onResult(S result);
}
