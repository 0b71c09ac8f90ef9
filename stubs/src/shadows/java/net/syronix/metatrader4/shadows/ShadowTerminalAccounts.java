// Stands in for the native library libmt4: the accounts base, demo allocation and one-time password of the in-memory core.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalAccounts.class)
public class ShadowTerminalAccounts extends ShadowTerminalServers {
    private static volatile boolean allocating;

    @Implementation
    protected boolean accountsAdd(byte[] serverHash, MQString loginText, long login, String password) {
        return core.accountsAdd(serverHash, loginText == null ? null : loginText.toString(), login, password);
    }

    @Implementation
    protected boolean accountsAllocate(byte[] serverHash, MQString server, MQString name, MQString phone, MQString email,
                                       String country, String city, String type, int leverage, int deposit) {
        allocating = true;
        return core.allocate(serverHash, name == null ? null : name.toString(), type, leverage, deposit);
    }

    @Implementation
    protected void accountsAllocationCancel() {
        allocating = false;
    }

    @Implementation
    protected boolean accountsChangePassword(int investor, String oldPassword, String newPassword) {
        final long login = core.connectedLogin;
        if (login == 0 || core.state != 3 || newPassword == null || newPassword.length() < 5) {
            return false;
        }
        new Thread(() -> {
            boolean ok;
            synchronized (core) {
                final TerminalCore.Account a = core.accounts.get(login);
                final TerminalCore.Server s = a == null ? null : core.servers.get(a.server);
                ok = s != null && !a.readOnly && oldPassword != null && oldPassword.equals(s.users.get(login));
                if (ok) {
                    if (investor != 0) {
                        s.investors.put(login, newPassword);
                    } else {
                        s.users.put(login, newPassword);
                        if (a.passwordSaved) {
                            a.password = newPassword;
                        }
                    }
                    core.serversSave();
                    core.accountsSave();
                }
            }
            TerminalCore.publish(8001, ok ? 1 : 0, 0, null);
        }, "ChangePassword").start();
        return true;
    }

    @Implementation
    protected AccountRecord accountsGet(long login) {
        synchronized (core) {
            return core.accountRecord(core.accounts.get(login));
        }
    }

    @Implementation
    protected boolean accountsGet(List<AccountRecord> accounts) {
        if (accounts == null) {
            return false;
        }
        synchronized (core) {
            accounts.clear();
            for (TerminalCore.Account a : core.accounts.values()) {
                accounts.add(core.accountRecord(a));
            }
            return !accounts.isEmpty();
        }
    }

    @Implementation
    protected boolean accountsIsBasesVisible() {
        return core.state == 3;
    }

    @Implementation
    protected boolean accountsOTPBind(boolean bind, long login, String masterPassword, byte[] serverHash) {
        new Thread(() -> {
            int ret;
            synchronized (core) {
                final TerminalCore.Server s = core.serverByHash(serverHash);
                if (!core.networkAvailable) {
                    ret = 6;
                } else if (s == null) {
                    ret = 2;
                } else if (masterPassword == null || !masterPassword.equals(s.users.get(login))) {
                    ret = 3;
                } else if (bind && core.otpSecret == null) {
                    ret = 13;
                } else {
                    // the server binds the login to the terminal's generator secret, or drops the binding
                    if (bind) {
                        s.otpBound.put(login, core.otpSecret);
                    } else {
                        s.otpBound.remove(login);
                    }
                    core.serversSave();
                    ret = 0;
                }
            }
            TerminalCore.publish(7001, ret, 0, null);
        }, "OTPBind").start();
        return true;
    }

    @Implementation
    protected void accountsOTPBindCancel() {
    }

    @Implementation
    protected boolean accountsOTPCheck(char[] password) {
        synchronized (core) {
            return core.otpPassword != null && password != null && java.util.Arrays.equals(core.otpPassword, password);
        }
    }

    @Implementation
    protected int accountsOTPGet() {
        synchronized (core) {
            if (core.otpSecret == null) {
                core.otpSecret = Totp.newSecret(core.random);
                TerminalCore.store(core.otpPath, new Object[] {core.otpPassword, core.otpSecret});
            }
            return Totp.code(core.otpSecret);
        }
    }

    @Implementation
    protected boolean accountsOTPInitialize(String path) {
        core.otpPath = path;
        final Object[] stored = TerminalCore.load(path);
        if (stored != null && stored.length == 2) {
            core.otpPassword = (char[]) stored[0];
            core.otpSecret = (String) stored[1];
        }
        return true;
    }

    @Implementation
    protected boolean accountsOTPIsSet() {
        return core.otpPassword != null;
    }

    @Implementation
    protected boolean accountsOTPPassword(char[] oldPassword, char[] newPassword) {
        synchronized (core) {
            if (core.otpPassword != null && (oldPassword == null || !java.util.Arrays.equals(core.otpPassword, oldPassword))) {
                return false;
            }
            core.otpPassword = newPassword == null || newPassword.length == 0 ? null : newPassword.clone();
            TerminalCore.store(core.otpPath, new Object[] {core.otpPassword, core.otpSecret});
            return true;
        }
    }

    @Implementation
    protected void accountsOTPSet(String code) {
        // the one-time password typed at login, sent with the next connection
        core.otpTyped = code;
    }

    @Implementation
    protected void accountsMQID(long mqid) {
    }

    @Implementation
    protected void accountsUNIQSet(long uniq) {
    }

    @Implementation
    protected boolean accountsBaseInitialize(String path) {
        return core.accountsInitialize(path);
    }

    @Implementation
    protected void accountsBaseShutdown() {
        core.accountsSave();
    }

    @Implementation
    protected int accountsTotal() {
        synchronized (core) {
            return core.accounts.size();
        }
    }

    @Implementation
    protected boolean accountsDelete(long login) {
        return core.accountsDelete(login);
    }

    @Implementation
    protected boolean accountsSetCampaign(String campaign) {
        return true;
    }
}
