/*
 * Groups widget runs into a chain that begins at one run and computes, for one orientation, the
 * extent that chain takes in a container. computeOffset picks a case by whether the first run's
 * start and end are connected to the container's start and end, and measures connected sides by
 * walking dependency graphs: computeEarliest takes maxima of forward positions, computeLatest
 * minima of backward ones. Each instance takes a sequential id from a static counter.
 */
package unnamed;

import java.util.ArrayList;

class ConstraintChain {
    /**
     * Shared by every instance and incremented on each construction without synchronization.
     */
    public static int instanceCounter;

    public int state;
    ArrayList<WidgetRun> nodes;
    public boolean locked;
    WidgetRun firstNode;
    WidgetRun lastNode;
    int id;
    int priority;

    /**
     * The given run becomes both first and last node but is not added to nodes; only addNode fills
     * that list.
     */
    public ConstraintChain(WidgetRun node, int priority) {
        this.state = 0;
        this.locked = false;
        this.firstNode = null;
        this.lastNode = null;
        this.nodes = new ArrayList<>();
        // Takes the counter's current value as id, then advances it, so the first chain built gets
        // id 0 and the next gets 1.
        int originalId = ConstraintChain.instanceCounter;
        ConstraintChain.instanceCounter = originalId + 1;
        this.id = originalId;
        this.firstNode = node;
        this.lastNode = node;
        this.priority = priority;
    }

    /**
     * Walks the dependencies from widget, offsetting each by its margin, and keeps the minimum
     * position reached; helper runs end the walk at n, and dependencies inside the same run are
     * skipped so a run never recurses into itself.
     */
    private long computeLatest(final DependencyNode widget, final long n) {
        final WidgetRun run = widget.run;
        if (run instanceof HelperRun) {
            return n;
        }
        long n2 = n;
        for (int size = widget.dependencies.size(), i = 0; i < size; ++i) {
            Dependency dependency = widget.dependencies.get(i);
            if (dependency instanceof DependencyNode) {
                final DependencyNode node = (DependencyNode) dependency;
                if (node.run != run) {
                    n2 = Math.min(n2, this.computeLatest(node, node.margin + n));
                }
            }
        }
        // At a run's end node, also steps back across the run's wrap size and start margin to its
        // start; for n 0, wrap 100 and start margin 8 that bound is -108.
        if (widget == run.end) {
            final long j = run.getWrapDimension();
            final DependencyNode start = run.start;
            n2 = Math.min(Math.min(n2, this.computeLatest(start, n - j)), n - j - run.start.margin);
        }
        return n2;
    }

    /**
     * Mirror of computeLatest: walks forward and keeps the maximum position reached.
     */
    private long computeEarliest(final DependencyNode widget, final long n) {
        final WidgetRun run = widget.run;
        if (run instanceof HelperRun) {
            return n;
        }
        long n2 = n;
        for (int size = widget.dependencies.size(), i = 0; i < size; ++i) {
            Dependency dependency = widget.dependencies.get(i);
            if (dependency instanceof DependencyNode) {
                final DependencyNode node = (DependencyNode) dependency;
                if (node.run != run) {
                    n2 = Math.max(n2, this.computeEarliest(node, node.margin + n));
                }
            }
        }
        // At a run's start node, also steps forward across the wrap size to its end, less the end
        // margin; for n 0, wrap 100 and end margin 4 that bound is 96.
        if (widget == run.start) {
            final long j = run.getWrapDimension();
            final DependencyNode end = run.end;
            n2 = Math.max(Math.max(n2, this.computeEarliest(end, n + j)), n + j - run.end.margin);
        }
        return n2;
    }

    /**
     * Appends e and makes it the last node; firstNode stays unchanged.
     */
    public void addNode(final WidgetRun e) {
        this.nodes.add(e);
        this.lastNode = e;
    }

    /**
     * Returns 0 when the first run does not lie along orientation (0 horizontal, otherwise
     * vertical) or is a chain of the other orientation.
     */
    public long computeOffset(final WidgetContainer container, final int orientation) {
        final WidgetRun firstNode = this.firstNode;
        final boolean isChain = firstNode instanceof ChainRun;
        final long zero = 0L;
        if (isChain) {
            if (((ChainRun) firstNode).orientation != orientation) {
                return 0L;
            }
        } else if (orientation == 0) {
            if (!(firstNode instanceof HorizontalRun)) {
                return 0L;
            }
        } else if (!(firstNode instanceof VerticalRun)) {
            return 0L;
        }
        final DependencyNode start = (orientation == 0 ? container.horizontalRun : container.verticalRun).start;
        final DependencyNode end = (orientation == 0 ? container.horizontalRun : container.verticalRun).end;
        // Connected means the run's node lists the container's matching node among its targets.
        final boolean startConnected = firstNode.start.targets.contains(start);
        final boolean endConnected = this.firstNode.end.targets.contains(end);
        final long j = this.firstNode.getWrapDimension();
        long position;
        int endMargin;
        // Both sides connected: the gaps on either side of the wrap size are combined by the
        // widget's bias into one total, which is then split back around the wrap size.
        if (startConnected && endConnected) {
            final long earliest = this.computeEarliest(this.firstNode.start, 0L);
            final long latest = this.computeLatest(this.firstNode.end, 0L);
            long startGap = earliest - j;
            final WidgetRun run = this.firstNode;
            final int runEndMargin = run.end.margin;
            // The end margin is added back only when the start gap is at least its negative.
            long adjustedStart = startGap >= -runEndMargin ? startGap + runEndMargin : startGap;
            long endGap = -latest - j;
            final int runStartMargin = run.start.margin;
            long endGapWithMargin = endGap - runStartMargin;
            long adjustedEnd = endGapWithMargin >= runStartMargin ? endGapWithMargin - runStartMargin : endGapWithMargin;
            final float bias = run.widget.getBias(orientation);
            // A bias of 0 or less gives a total of 0. Example: bias 0.5 with both adjusted gaps 10
            // gives 10/0.5 + 10/0.5 = 40.
            final float total = bias > 0.0f ? (long) (adjustedEnd / bias + adjustedStart / (1.0f - bias)) : zero;
            // Each share is rounded half up; continuing the example with wrap 100, length is 20 +
            // 100 + 20 = 140.
            long length = (long) (total * bias + 0.5f) + j + (long) (total * (1.0f - bias) + 0.5f);
            final WidgetRun currentRun = this.firstNode;
            position = currentRun.start.margin + length;
            endMargin = currentRun.end.margin;
        } else {
            // Only the start connected: the larger of the forward walk from the start margin and
            // start margin plus wrap size.
            if (startConnected) {
                final DependencyNode runStart = this.firstNode.start;
                return Math.max(this.computeEarliest(runStart, runStart.margin), this.firstNode.start.margin + j);
            }
            // Only the end connected: the backward walk is negated so the result is positive like
            // the start case.
            if (endConnected) {
                final DependencyNode runEnd = this.firstNode.end;
                return Math.max(-this.computeLatest(runEnd, runEnd.margin), -this.firstNode.end.margin + j);
            }
            // Neither side connected: start margin plus wrap size, less the end margin below;
            // margins 8 and 4 with wrap 100 give 104.
            final WidgetRun run = this.firstNode;
            position = run.start.margin + run.getWrapDimension();
            endMargin = this.firstNode.end.margin;
        }
        return position - endMargin;
    }
}
