// Stands in for the native library libmt4: the mail box of the connected account on the in-memory trade server.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalMail;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.MailAddress;
import net.syronix.metatrader4.types.MailMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalMail.class)
public class ShadowTerminalMail extends ShadowTerminalNews {
    /**
     * The record as the mail screens read it: "from" holds the subject (reply prefill, page title), "subject" the
     * sender's name (list title, server icon match), "time" the sender's address id (reply recipient), "toId" the
     * time in milliseconds (list time).
     */
    static MailMessage message(TerminalCore.Mail m) {
        return new MailMessage(m.id, m.subject, m.from, m.fromId, m.body, m.fromId, m.time * 1000, m.read);
    }

    @Implementation
    protected int mailTotal() {
        return core.mail().size();
    }

    @Implementation
    protected MailMessage mailViewGet(int position) {
        final List<TerminalCore.Mail> list = core.mail();
        return position >= 0 && position < list.size() ? message(list.get(position)) : null;
    }

    @Implementation
    protected MailMessage mailGetById(long id) {
        final TerminalCore.Mail m = core.mailById(id);
        return m == null ? null : message(m);
    }

    @Implementation
    protected Object mailViewGetText(long id) {
        final TerminalCore.Mail m = core.mailById(id);
        return m == null ? null : m.body;
    }

    @Implementation
    protected void mailSetReaded(long id) {
        synchronized (core) {
            final TerminalCore.Mail m = core.mailById(id);
            if (m != null) {
                m.read = true;
                core.saveTradeBase();
            }
        }
    }

    @Implementation
    protected boolean mailDelete(long id) {
        synchronized (core) {
            final TerminalCore.Mail m = core.mailById(id);
            if (m == null) {
                return false;
            }
            core.base.mail.remove(m);
            core.saveTradeBase();
        }
        TerminalCore.publish(11, 0, (int) id, null);
        return true;
    }

    @Implementation
    protected void mailDeleteAll() {
        synchronized (core) {
            if (core.base != null) {
                core.base.mail.clear();
                core.saveTradeBase();
            }
        }
        TerminalCore.publish(11, 0, -1, null);
    }

    @Implementation
    protected boolean mailIsMailEnabled() {
        return core.state == 3 && !core.isReadOnly();
    }

    @Implementation
    protected int mailAddressTotal() {
        return core.addresses().length;
    }

    @Implementation
    protected MailAddress mailAddressGet(int position) {
        final MailAddress[] list = core.addresses();
        return position >= 0 && position < list.length ? list[position] : null;
    }

    @Implementation
    protected boolean mailSend(long address, MQString subject, String subjectText, MQString body, int bodyLength) {
        return core.mailSend(address, subjectText, body == null ? null : body.toString());
    }
}
