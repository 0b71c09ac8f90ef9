/*
 * Walks a linked run of m10 objects from root along one orientation and collects counts, sizes,
 * match-constraint members and weight totals into the fields. build runs the walk once, and later
 * calls keep the first results. The walk moves to the target of each object's L[offset + 1] link,
 * and it stops unless that target links back through its own L[offset]. Along the way it rewrites
 * each visited object's C0 entry for that orientation into a next-in-chain link and its B0 entry
 * into a next-match link.
 */
package unnamed;

import java.util.ArrayList;

public class ChainBuilder {
  protected m10 first;
  protected m10 head;
  protected m10 last;
  protected m10 tail;
  protected int count;
  protected m10 firstMatch;
  protected m10 lastMatch;
  protected int matchCount;
  protected ArrayList<m10> matchChain;
  protected float totalWeight = 0;
  protected boolean hasPositive;
  protected boolean hasNegative;
  protected boolean hasRatio;
  protected boolean isBalanced;
  int visibleCount;
  int size;
  int minSize;
  boolean allowsChain;
  private boolean built;
  protected m10 root;
  private boolean centered;

  private int orientation;

  public ChainBuilder(m10 widget, int orientation, boolean centered) {
    this.root = widget;
    this.orientation = orientation;
    this.centered = centered;
  }

  private void buildChain() {
    // offset picks this orientation's pair of L entries: orientation 0 uses entries 0 and 1, and
    // orientation 1 uses entries 2 and 3.
    final int offset = orientation * 2;
    m10 previous = null;
    m10 begin = root;
    allowsChain = true;
    boolean done = false;
    while (!done) {
      count++;
      // Cleared first, so only links set during this walk remain; the last object keeps null in
      // both.
      begin.C0[orientation] = null;
      begin.B0[orientation] = null;
      // Objects whose P() is 8 still get chain links, but they add nothing to the counts, sizes or
      // match data.
      if (begin.P() != 8) {
        visibleCount++;
        m10.b type = begin.t(orientation);
        if (type != m10.b.MATCH_CONSTRAINT) {
          size += begin.B(orientation);
        }
        // Both L entries' c() go into size and minSize for every counted object; the outer two are
        // taken back off size after the loop.
        size += begin.L[offset].c();
        size += begin.L[offset + 1].c();

        minSize += begin.L[offset].c();
        minSize += begin.L[offset + 1].c();

        if (first == null) {
          first = begin;
        }
        last = begin;

        if (begin.O[orientation] == m10.b.MATCH_CONSTRAINT) {
          int matchConstraintDefault = begin.n[orientation];
          // matchCount and the B0 match links cover n values 0, 3 and 2, while canChainMatch
          // admits only 0 and 3 into matchChain.
          if (matchConstraintDefault == 0
              || matchConstraintDefault == 3
              || matchConstraintDefault == 2) {
            matchCount++;
            float weight = begin.A0[orientation];
            // Only positive weights add to totalWeight; for the sign flags a weight of zero counts
            // as positive.
            if (weight > 0) {
              totalWeight += weight;
            }
            if (canChainMatch(begin, orientation)) {
              if (weight < 0) {
                hasNegative = true;
              } else {
                hasPositive = true;
              }
              if (matchChain == null) {
                matchChain = new ArrayList<>();
              }
              matchChain.add(begin);
            }
            if (firstMatch == null) {
              firstMatch = begin;
            }
            // Each match member's B0 points to the next one, giving a list that runs from
            // firstMatch to lastMatch.
            if (lastMatch != null) {
              lastMatch.B0[orientation] = begin;
            }
            lastMatch = begin;
          }
          // A nonzero l, o or p (orientation 0), a nonzero m, r or s (otherwise), or a nonzero S
          // on any match member clears allowsChain for the whole chain.
          if (orientation == 0) {
            if (begin.l != 0) {
              allowsChain = false;
            } else if (begin.o != 0 || begin.p != 0) {
              allowsChain = false;
            }
          } else {
            if (begin.m != 0) {
              allowsChain = false;
            } else if (begin.r != 0 || begin.s != 0) {
              allowsChain = false;
            }
          }
          if (begin.S != 0.0f) {
            allowsChain = false;
            hasRatio = true;
          }
        }
      }
      if (previous != null) {
        previous.C0[orientation] = begin;
      }
      previous = begin;

      d10 nextAnchor = begin.L[offset + 1].d;
      if (nextAnchor != null) {
        m10 target = nextAnchor.b_3;
        // A one-way link ends the walk: the next object is taken only if its own L[offset] points
        // back to the current one.
        if (target.L[offset].d == null || target.L[offset].d.b_3 != begin) {
          target = null;
        }
        if (target != null) {
          begin = target;
        } else {
          done = true;
        }
      } else {
        done = true;
      }
    }

    // Example: two counted objects with c() values 5 and 5, then 3 and 3, and B() of 10 and 20 sum
    // to 46; removing the first's leading 5 and the last's trailing 3 leaves 38.
    if (first != null) {
      size -= first.L[offset].c();
    }

    if (last != null) {
      size -= last.L[offset + 1].c();
    }

    // head is the last object reached; tail is that same object only for orientation 0 with
    // centered set, and is otherwise root.
    this.head = begin;
    if (orientation == 0 && centered) {
      this.tail = begin;
    } else {
      this.tail = root;
    }
    // True only when matchChain members carry both a negative weight and a non-negative one.
    isBalanced = this.hasPositive && this.hasNegative;
  }

  /**
   * Whether the widget is visible and match-constrained in the given orientation
   * with a constraint default of 0 or 3.
   */
  private static boolean canChainMatch(m10 widget, int dimension) {
    if (widget.P() == 8) {
      return false;
    }
    if (widget.O[dimension] == m10.b.MATCH_CONSTRAINT) {
      int constraint = widget.n[dimension];
      return constraint == 0
          || constraint == 3;
    }
    return false;
  }

  public void build() {
    // The counters only grow and are never reset, so a second walk would double them; built makes
    // every later call a no-op.
    if (!built) {
      buildChain();
    }
    built = true;
  }
}
