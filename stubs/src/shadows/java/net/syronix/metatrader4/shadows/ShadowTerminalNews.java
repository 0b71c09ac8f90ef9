// Stands in for the native library libmt4: the news feed of the in-memory trade server.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalNews;
import net.syronix.metatrader4.types.NewsCategory;
import net.syronix.metatrader4.types.NewsMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalNews.class)
public class ShadowTerminalNews extends ShadowTerminalObject {
    @Implementation
    protected int newsTotal() {
        return core.news().size();
    }

    // language 0 asks for every message (the categories page counts them); any other language gets the reader's
    // selection: favourites only, or the categories not hidden. The message's flag after "important" is the
    // favourite mark, as the news screens read it.
    @Implementation
    protected boolean newsGetByCategoriesOrFavorites(int language, List<NewsMessage> out) {
        if (out == null) {
            return false;
        }
        synchronized (core) {
            out.clear();
            for (TerminalCore.News n : core.news()) {
                if (language == 0 || (core.newsFavoritesOnly ? n.favorite : !core.newsHidden.contains(String.valueOf(n.category)))) {
                    out.add(new NewsMessage(n.id, n.title, n.text, n.time, !n.read, n.favorite, n.category));
                }
            }
            return true;
        }
    }

    @Implementation
    protected boolean newsBodyGet(long id) {
        final boolean found = core.newsById(id) != null;
        if (found) {
            TerminalCore.publish(5000, 1, (int) id, null);
        }
        return found;
    }

    @Implementation
    protected Object newsBodyGetText(long id) {
        final TerminalCore.News n = core.newsById(id);
        return n == null ? null : n.body;
    }

    @Implementation
    protected void setReaded(long id) {
        synchronized (core) {
            final TerminalCore.News n = core.newsById(id);
            if (n != null) {
                n.read = true;
            }
            final TerminalCore.Mail m = core.mailById(id);
            if (m != null) {
                m.read = true;
            }
        }
    }

    @Implementation
    protected boolean newsDelete(long id) {
        synchronized (core) {
            final boolean removed = core.news.remove(core.newsById(id));
            TerminalCore.publish(5000, 0, (int) id, null);
            return removed;
        }
    }

    @Implementation
    protected void newsDeleteAll() {
        synchronized (core) {
            core.news.clear();
        }
        TerminalCore.publish(5000, 0, 0, null);
    }

    @Implementation
    protected void newsAddToFavorites(long id) {
        synchronized (core) {
            final TerminalCore.News n = core.newsById(id);
            if (n != null) {
                n.favorite = true;
            }
        }
    }

    @Implementation
    protected void newsRemoveFromFavorites(long id) {
        synchronized (core) {
            final TerminalCore.News n = core.newsById(id);
            if (n != null) {
                n.favorite = false;
            }
        }
    }

    @Implementation
    protected boolean newsNeedFavorites() {
        synchronized (core) {
            return core.newsFavoritesOnly;
        }
    }

    // the category without a name stands for "favourites": visible means show favourites only
    @Implementation
    protected void newsSetCategories(List<NewsCategory> categories) {
        synchronized (core) {
            core.newsFavoritesOnly = false;
            if (categories != null) {
                for (NewsCategory c : categories) {
                    if (c.name == null) {
                        core.newsFavoritesOnly = c.isVisible;
                    } else if (c.isVisible) {
                        core.newsHidden.remove(c.name);
                    } else {
                        core.newsHidden.add(c.name);
                    }
                }
            }
        }
        TerminalCore.publish(5000, 0, categories == null ? 0 : categories.size(), null);
    }

    @Implementation
    protected void newsSave() {
    }
}
