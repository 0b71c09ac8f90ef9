/*
 * Adds native account storage to the server layer. initServers first initializes the servers, then
 * opens accounts.dat and the one-time-password data.dat under the internal directory, stopping at
 * the first failure. shutdownServers closes the account base after the servers. The Java wrappers
 * turn string identifiers into numbers, shorten campaign names and disconnect before a connected
 * account is deleted; everything else goes directly to native methods.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;

import unnamed.CrashPaths;
import unnamed.FintezaEvents;

public abstract class TerminalAccounts extends TerminalServers {
    /**
     * Parses hexadecimal text, so "1A" gives 26, and null or empty gives 0. Non-hex text or a
     * value above Long.MAX_VALUE, such as sixteen F digits, throws NumberFormatException.
     */
    public static long parseHexLong(String sVal) {
        long lVal = 0;

        if (sVal != null && !TextUtils.isEmpty(sVal))
            lVal = Long.parseLong(sVal, 16);

        return lVal;
    }


    @Override
    public void shutdownServers(Context context) {
        super.shutdownServers(context);

        accountsBaseShutdown();
    }

    public boolean deleteAccount(String servName, long accountId) {
        boolean ret;
        long conAccountId = getConnectedAccount();
        // The live session is torn down only when both the id and the server name match the
        // current connection; servName must not be null.
        if (conAccountId == accountId) {
            String connServer = getServerName();
            if (servName.equals(connServer)) {
                disconnect(true);
                resetConnection();
            }
        }

        // The FintezaEvents notice is sent only when native deletion succeeded.
        if (ret = accountsDelete(accountId)) {
            FintezaEvents.accountDelete();
        }

        return ret;
    }

    public final native boolean accountsAdd(byte[] sign, MQString login, long timestamp, String name);

    public final native boolean accountsAllocate(byte [] allocSign, MQString login, MQString password, MQString server, MQString group,
          String name, String address, String deposit, int currency, int accountType);

    public final native void accountsAllocationCancel();

    public final native boolean accountsChangePassword(int group, String oldPass, String newPass);

    @Override
    public final native AccountRecord accountsGet(long accountId);

    public final native boolean accountsGet(List<AccountRecord> accounts);

    public final native boolean accountsIsBasesVisible();

    public native boolean accountsOTPBind(boolean async, long hostUNIQ, String userPass, byte [] otpSecret);

    public native void accountsOTPBindCancel();

    public native boolean accountsOTPCheck(char [] pass);

    public native int accountsOTPGet();

    native boolean accountsOTPInitialize(String dataPath);

    public native boolean accountsOTPIsSet();

    public native boolean accountsOTPPassword(char[] oldPass, char[] newPass);

    public native void accountsOTPSet(String otpSecret);

    private native void accountsMQID(long mqid);

    private native void accountsUNIQSet(long uniq);

    private native boolean accountsBaseInitialize(String accountsPath);

    private native void accountsBaseShutdown();

    public final native int accountsTotal();

    private native boolean accountsDelete(long accountId);

    private native boolean accountsSetCampaign(String campaign);

    protected TerminalAccounts(Context context) {
        super(context);
    }

    public void setMqid(String mqid) {
        try {
            accountsMQID(parseHexLong(mqid));
        } catch (NumberFormatException e) {
            Journal.add("Accounts", "Can't process SyroNixID value: '%1$s'", mqid);
        }
    }

    public void setUniq(String uniq) {
        try {
            // Parsed as decimal, unlike the hexadecimal MQID; null or empty becomes 0, and bad
            // text is logged instead of passed on.
            long uniq_long = TextUtils.isEmpty(uniq) ? 0L : Long.parseLong(uniq);
            accountsUNIQSet(uniq_long);
        } catch (NumberFormatException e) {
            Journal.add("Accounts", "Can't process UNIQ value: '%1$s'", uniq);
        }
    }

    public boolean setCampaign(String campaign) {
        String strVal = campaign;
        // Keeps at most 31 characters, so a 40-character name arrives as its first 31; null is
        // passed through unchanged.
        if (strVal != null && strVal.length() > 31) {
            strVal = strVal.substring(0, 31);
        }
        return accountsSetCampaign(strVal);
    }

    @Override
    public boolean initServers(Context context) {
        if (!super.initServers(context))
            return false;

        StringBuilder builder = CrashPaths.getInternalDir(context);
        if (builder == null)
            return false;
        // A separate string is built here, so builder still holds only the directory when data.dat
        // is appended below.
        String filePath = builder.toString() + "accounts.dat";
        if (!accountsBaseInitialize(filePath))
            return false;


        builder.append("data.dat");
        return accountsOTPInitialize(builder.toString());
    }
}
