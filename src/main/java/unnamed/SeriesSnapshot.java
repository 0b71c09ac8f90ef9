/*
 * Keeps a current Event, a snapshot cloned from it, and a history list of Events added through
 * addEntry. reset replaces current, recopies the snapshot and empties the history. getHistory
 * returns the live list, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SeriesSnapshot
{
  private Event current;
  private Event snapshot;
  private final List history;

  public SeriesSnapshot()
  {
    current = new Event("", 0, null);
    snapshot = new Event("", 0, null);
    history = new ArrayList();
  }

  /**
   * Clones current and every history event. The copy's snapshot is cloned from current, not from
   * this snapshot.
   */
  public final Object clone() throws CloneNotSupportedException
  {
    SeriesSnapshot out = new SeriesSnapshot(current.clone());
    Iterator i = history.iterator();
    while (i.hasNext())
      out.history.add(((Event)i.next()).clone());
    return out;
  }

  public final void reset(Event current)
  {
    this.current = current;
    snapshot = current.clone();
    history.clear();
  }

  public final void addEntry(String name, long time, Map entry)
  {
    history.add(new Event(name, time, entry));
  }

  public final void setSnapshot(Event e)
  {
    snapshot = e;
  }

  public final Event getCurrent()
  {
    return current;
  }

  public final Event getSnapshot()
  {
    return snapshot;
  }

  public final List getHistory()
  {
    return history;
  }

  public SeriesSnapshot(Event current)
  {
    this.history = new ArrayList();
    this.current = current;
    snapshot = current.clone();
  }
}
