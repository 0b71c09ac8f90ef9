/*
 * Single-method callback that receives a ChatUsersDialogFragment.
 */
package unnamed;

public interface WorkSpecConsumer {
    void accept(ChatUsersDialogFragment fragment);
}
