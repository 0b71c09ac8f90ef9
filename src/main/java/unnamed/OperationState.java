/*
 * Describes an operation's outcome as a State: the shared SUCCESS and IN_PROGRESS singletons, or a
 * Failure carrying its cause. Success and InProgress have private constructors, so these constants
 * are their only instances and can be compared by identity.
 */
package unnamed;

import android.annotation.SuppressLint;

public interface OperationState {

    @SuppressLint("SyntheticAccessor")
    State.Success SUCCESS = new State.Success();

    @SuppressLint("SyntheticAccessor")
    State.InProgress IN_PROGRESS = new State.InProgress();

    /**
     * 操作的状态
     */
    abstract class State {
        /**
         * Package-private, so classes outside this package cannot subclass State.
         */
        State() {
        }

        /**
         * 操作成功时的 state
         */
        public static final class Success extends State {

            // 单例，仅由 SUCCESS 常量创建
            private Success() {
            }

            @Override
            public String toString() {
                return "SUCCESS";
            }
        }

        /**
         * 失败时的 state
         */
        public static final class Failure extends State {

            /**
             * toString calls getMessage on this, so it must be non-null before the state is
             * printed.
             */
            private final Throwable throwable;

            public Failure(Throwable throwable) {
                this.throwable = throwable;
            }

            public Throwable getThrowable() {
                return throwable;
            }

            @Override
            public String toString() {
                // A throwable without a message prints as FAILURE (null).
                return "FAILURE (" + throwable.getMessage() + ")";
            }
        }

        /**
         * 进行中时的 state
         */
        public static final class InProgress extends State {

            private InProgress() {
            }

            @Override
            public String toString() {
                return "IN_PROGRESS";
            }
        }
    }
}
