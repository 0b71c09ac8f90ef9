/*
 * One link in a chain of work items. It holds the work, its own string ids (e), the ids of all
 * ancestors plus its own (f), a name, a conflict policy and its parent links. c adds a child link,
 * and j checks the chain for an id that reappears among a link's direct parents. a builds an
 * EnqueueTask while h is false and keeps its operation in i; once m sets h, a only logs the ids
 * and returns that stored operation.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationImpl extends WorkChain {
    private static final String j = WorkLogger.tag("WorkContinuationImpl");
    private final androidx.work.impl.WorkManagerImpl a;
    private final List<? extends WorkItem> d;
    private final List<String> e;
    private final List<String> f;
    private final ConflictPolicy c;
    private final List<WorkContinuationImpl> g;
    private final String b;
    /**
     * Set only by m; while it is false, each call to a builds a new EnqueueTask.
     */
    private boolean h;

    /**
     * The operation from the latest EnqueueTask; a returns it, and it stays null until a first
     * builds a task.
     */
    private OperationState i;

    public WorkContinuationImpl(androidx.work.impl.WorkManagerImpl workManagerImpl, List<? extends WorkItem> work) {
        this(workManagerImpl, null, ConflictPolicy.KEEP, work, null);
    }

    /**
     * Depth-first cycle check: visited holds the ids on the path from the start down to this link,
     * and a match with a direct parent's id means an id depends on itself. For B (id b) with
     * parent A (id a): visited is {b} and the parents give {a}, so no match; in A, visited is {a,
     * b} and there are no parents, so the result is false.
     */
    private static boolean k(WorkContinuationImpl continuation, Set<String> visited) {
        visited.addAll(continuation.e());
        final Set<String> prerequisiteIds = n(continuation);
        for (String id : visited) {
            if (prerequisiteIds.contains(id)) {
                return true;
            }
        }

        final List<WorkContinuationImpl> parents = continuation.g();
        if (parents != null && !parents.isEmpty()) {
            for (final WorkContinuationImpl parent : parents) {
                if (k(parent, visited)) {
                    return true;
                }
            }
        }

        // Backtracks, so that other branches are checked against their own path and not this one.
        visited.removeAll(continuation.e());
        return false;
    }

    /**
     * Gathers the own ids of the direct parents only, not those of further ancestors; the set is
     * empty when there are no parents.
     */
    public static Set<String> n(WorkContinuationImpl continuation) {
        final Set<String> result = new HashSet<>();
        final List<WorkContinuationImpl> parents = continuation.g();
        if (parents != null && !parents.isEmpty()) {
            for (final WorkContinuationImpl parent : parents) {
                result.addAll(parent.e());
            }
        }

        return result;
    }

    @Override
    public OperationState a() {
        if (!h) {
            final EnqueueTask runnable = new EnqueueTask(this);
            a.getWorkTaskExecutor().c(runnable);

            i = runnable.getOperation();
        } else {
            WorkLogger.get().log(j, "Already enqueued work ids (" + TextUtils.join(", ", e) + ")");
        }

        return i;
    }

    @Override
    public WorkChain c(List<SingleWorkItem> work) {
        // An empty list adds no link and returns this; otherwise the child keeps this name, uses
        // KEEP and has this as its only parent.
        if (work.isEmpty()) {
            return this;
        }
        return new WorkContinuationImpl(a, b, ConflictPolicy.KEEP, work, Collections.singletonList(this));
    }

    public ConflictPolicy d() {
        return c;
    }

    public List<String> e() {
        return e;
    }

    public String f() {
        return b;
    }

    public List<WorkContinuationImpl> g() {
        return g;
    }

    public List<? extends WorkItem> h() {
        return d;
    }

    public androidx.work.impl.WorkManagerImpl i() {
        return a;
    }

    /**
     * True when k finds a cycle, starting from an empty path.
     */
    public boolean j() {
        return k(this, new HashSet<String>());
    }

    public boolean l() {
        return h;
    }

    public void m() {
        h = true;
    }

    public WorkContinuationImpl(
            androidx.work.impl.WorkManagerImpl workManagerImpl,
            String name,
            ConflictPolicy existingWorkPolicy,
            List<? extends WorkItem> work,
            List<WorkContinuationImpl> parents
    ) {
        this.a = workManagerImpl;
        this.b = name;
        this.c = existingWorkPolicy;
        this.d = work;
        this.g = parents;

        // e gets this link's ids in work order. f starts with each parent's f, so it gathers the
        // ids of every ancestor, duplicates included, and then this link's own ids.
        e = new ArrayList<>(d.size());
        f = new ArrayList<>();

        if (parents != null) {
            for (WorkContinuationImpl parent : parents) {
                f.addAll(parent.f);
            }
        }

        for (int i = 0; i < work.size(); i++) {
            final String id = work.get(i).getStringId();
            e.add(id);
            f.add(id);
        }
    }
}
