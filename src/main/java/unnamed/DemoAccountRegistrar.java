/*
 * Registers a demo trading account through a singleton state machine whose states are listed in
 * State. There are two paths. startDemoRegistration selects one server and waits for
 * allocateOnServer, while startFast fills in details from the device and walks the servers from
 * findServers until one allocation is accepted. Requests go out through tryAllocate, and the
 * outcome arrives later on resultListener (Publisher event 4), which then finishes, moves on to
 * the next pending server, or returns to IDLE. Every state change goes through setState, which
 * acquires or drops the terminal and publishes 32758.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.DemoResultRecord;
import net.syronix.metatrader4.types.ServerLabelInfo;
import net.syronix.metatrader4.types.ServerRecord;

public class DemoAccountRegistrar
{
    /**
     * Singleton created lazily under LOCK in getInstance.
     */
    private static DemoAccountRegistrar instance;
    private static final Object LOCK = new Object();

    /**
     * detectCurrency keeps only these codes; a locale currency outside this list gives an empty
     * string.
     */
    public static final String[] SUPPORTED_CURRENCIES = {"USD", "EUR", "CHF", "JPY", "GBP"};

    public enum State
    {
        IDLE,               // nothing in progress
        FAST_ALLOC,         // waiting for the server list to start an automatic allocation
        DEMO_REGISTRATION,  // server selected, waiting for the user to start the allocation
        ALLOC_ON_SERVER,    // allocation started by the user
        AUTO_ALLOC_ON_SERVER// automatic allocation on the next pending server
    };

    /**
     * Held only while the state is not IDLE: setState fetches it on leaving IDLE and clears it on
     * returning there.
     */
    private TerminalInstance terminal;
    private State state = State.IDLE;

    // the servers we will try to allocate an account on, in a FIFO pattern
    private final ArrayList<ServerRecord>    pendingServers = new ArrayList<ServerRecord>(1);

    // the server to allocate the account on
    private       ServerRecord    selectedServer = null;

    private static class ServerLabel
    {
        public final String name;
        public final String currency;

        public ServerLabel(String name, String currency)
        {
            this.name = name;
            this.currency = currency;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Name and currency pairs for the selected server, filled by applyServerLabels and read by
     * pickServerName to choose the login.
     */
    private ServerLabel[] serverLabels = null;

    /**
     * applyServerLabels overwrites leverage and mode from the server's label info; when there is
     * no label info they keep their earlier values.
     */
    private int leverage = 0;
    private int mode = 1;

    // our auto-parameters
    private String fullName;
    private String phone;
    private String email;
    private String login;

    private String currency = "USD";

    /**
     * True while a request is outstanding. It blocks a second tryAllocate until resultListener
     * clears it on a final result.
     */
    private boolean allocated = false;

    /**
     * Starts at -1, becomes 0 when a request is sent, and then holds the last type delivered to
     * resultListener.
     */
    private int resultCode = -1;
    private DemoResultRecord result = null;

    /**
     * startFastAlloc calls it once and then clears it, so later per-server results never reach it.
     */
    public interface Callback
    {
        void onSuccess();
        void onFailure();
    }
    private Callback callback = null;

    /**
     * reset runs before the subscriptions, so the first state is IDLE with settings loaded and no
     * terminal held.
     */
    private DemoAccountRegistrar()
    {
        reset();
        Publisher.subscribe(100, startListener); // published once the preferential server list is loaded
        Publisher.subscribe(4, resultListener); // the result for the asked demo request
    }

    /**
     * Candidates follow the order of ServerList.getPreferred. Null names, the demo server name,
     * servers the terminal cannot find and disabled servers are skipped. If nothing remains, the
     * demo server is the only entry, and an empty result means no terminal or no demo server
     * either.
     */
    public static ArrayList<ServerRecord> findServers()
    {
        ArrayList<ServerRecord> result = new ArrayList<ServerRecord>();
        TerminalServers terminal = TerminalInstance.getInstance();
        if (terminal == null)
        {
            return result;
        }

        // add the ones in the priority list which are available
        List<String> priorityList = ServerList.getPreferred();
        if (priorityList != null)
        {
            for (String serverName : priorityList)
            {
                if (serverName != null && !serverName.equalsIgnoreCase("SyroNix-Demo"))
                {
                    ServerRecord serverRecord = terminal.serversFind(serverName);
                    if (serverRecord != null && !serverRecord.isDisabled())
                    {
                        result.add(serverRecord);
                    }
                }
            }
        }

        // if none was found, fall back on the demo server
        if (result.size() == 0)
        {
            ServerRecord serverRecord = terminal.serversGet("SyroNix-Demo");
            if (serverRecord != null)
            {
                result.add(serverRecord);
            }
        }

        return result;
    }

    // starts the allocation on the selected server; returns true if the request was sent.
    // forcedLeverage requests 100000 instead of the configured leverage
    private boolean tryAllocate(State requiredState, boolean forcedLeverage)
    {
        // A request is sent only from a state that expects one and only while no other request is
        // outstanding.
        if ((state == State.DEMO_REGISTRATION || state == State.FAST_ALLOC || state == State.AUTO_ALLOC_ON_SERVER)
            // no allocation is running yet
            && !allocated
            // the terminal is valid
            && terminal != null
           )
        {
            // The checks need a 16-byte server hash, a non-empty server name, full name, email,
            // phone and login, and a mode and leverage that are not negative.
            if (// server is selected and seems valid
                selectedServer != null && selectedServer.hash != null && selectedServer.hash.length == 16
                // got valid parameters
                && !TextUtils.isEmpty(fullName) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(login) && !TextUtils.isEmpty(selectedServer.name)
                && mode >= 0 && leverage >= 0
               )
            {
                String compName = "Android " + Build.VERSION.RELEASE + ", " +
                                  Build.BRAND+" " + Build.DEVICE + " ("+Build.DISPLAY+") ";
                compName = compName.length() > 62 ? compName.substring(0, 62) : compName;

                // set the configured campaign
                terminal.setCampaign(Settings.getString("Preferential.UtmCampaign", null));

                // only pass a valid country
                String country = TerminalInstance.getStatus(LanguageCodeHelper.getLocale().getDisplayCountry(Locale.ENGLISH));
                // The country comes from the locale's English display country through getStatus.
                // It is blanked unless LanguageCodeHelper accepts it.
                if (!LanguageCodeHelper.isValidCountry(country))
                {
                    country = "";
                }
                Journal.debug("start account allocation");
                // now do the allocation
                MQString serverStr = new MQString();
                serverStr.addString(selectedServer.name);
                MQString nameStr = new MQString();
                MQString phoneStr = new MQString();
                MQString emailStr = new MQString();
                nameStr.addString(fullName);
                phoneStr.addString(phone);
                emailStr.addString(email);
                // Only tryNextServer passes true, so automatic allocations always ask for 100000
                // whatever leverage the label info gave.
                int leverageParam = forcedLeverage ? 100000 : leverage;
                String city = Settings.getString("city", "");
                allocated = terminal.accountsAllocate(selectedServer.hash, serverStr, nameStr, phoneStr, emailStr,
                                                      country, city, login, mode, leverageParam);
                // The wrappers are released right after the call, whether or not the request was
                // accepted.
                nameStr.release();
                phoneStr.release();
                emailStr.release();
                serverStr.release();
                // The old result is cleared and resultCode set to 0 before setState publishes
                // 32758, so listeners see the fresh values.
                if (allocated)
                {
                    result = null;
                    resultCode = 0;
                    setState(requiredState);
                }
                else
                {
                    return false;
                }

                return true;
            }
            // Reached when the state allows a request but a parameter check fails. Event 8103
            // reports this and the method returns false.
            Publisher.publish(8103);
        }
        return false;
    }

    // load data from user settings
    private void loadSettings()
    {
        // The older name key is read only when full_name is missing or empty.
        fullName = Settings.getString("full_name", null);
        if (fullName == null || fullName.isEmpty())
        {
            // fall back on the previously set name
            fullName = Settings.getString("name", null);
        }

        phone = Settings.getString("phone", null);
        email = Settings.getString("email", null);
        // Only plain space characters are removed, so for example "12 34 56" becomes "123456".
        if (phone != null)
        {
            // strip spaces before sending
            phone = phone.replace(" ", "");
        }
    }

    // takes the next pending server and tries to allocate on it
    private boolean tryNextServer()
    {
        // Servers are taken from the end of the list. addServersReversed stored them backwards, so
        // findServers order [A, B, C] is held as [C, B, A]; A is tried first, then B, then C.
        if (pendingServers.size() == 0)
        {
            return false;
        }

        selectedServer = pendingServers.get(pendingServers.size() - 1);
        pendingServers.remove(pendingServers.size() - 1);
        // The server is removed before the attempt, so a failed server is never tried twice.
        // applyServerLabels reloads leverage, mode and labels, and the login is then picked from
        // those labels.
        applyServerLabels(selectedServer);
        login = pickServerName();
        return tryAllocate(State.AUTO_ALLOC_ON_SERVER, true);
    }

    private void setState(State state)
    {
        ThreadChecker.check();
        this.state = state;
        // Returning to IDLE drops the terminal. Any other state fetches it if it is not held,
        // which tryAllocate, applyServerLabels and startFastAlloc depend on.
        if (state == State.IDLE)
        {
            terminal = null;
        }
        else if (terminal == null)
        {
            terminal = TerminalInstance.getInstance();
        }
        // Published on every call, including IDLE to IDLE from reset.
        Publisher.publish(32758);
    }

    private final ScreenNavigator startListener = new ScreenNavigator()
    {
        @Override
        public void navigateTo(int type, int param, Object object)
        {
            // Event 100 means the preferred server list is ready. Only a fast allocation still
            // waiting in FAST_ALLOC resumes; every other state ignores the event.
            switch(state)
            {
                case FAST_ALLOC:
                    startFastAlloc();
                    break;
            }
        }
    };

    private final ScreenNavigator resultListener = new ScreenNavigator()
    {
        @Override
        public void navigateTo(int type, int param, Object object)
        {
            // Types 0 and 1 are interim: they only update resultCode and leave the request
            // outstanding.
            if (type == 0 || type == 1)
            {
                resultCode = type;
                return;
            }

            // Any other type ends the outstanding request, and only type 2 carries a
            // DemoResultRecord.
            allocated = false;
            if (type == 2)
            {
                result = (DemoResultRecord) object;
            }
            else
            {
                result = null;
            }

            // Success needs type 2, a record and a positive id. For example, type 2 with id 0
            // counts as a failure and moves on to the next pending server.
            boolean success = type == 2 && result != null && result.id > 0;

            // If another pending server accepts a request, the state becomes AUTO_ALLOC_ON_SERVER
            // and nothing is published here. Only when the list runs out does it go IDLE and
            // publish the failing type.
            if (!success && !tryNextServer())
            {
                setState(State.IDLE);
                Publisher.publish(32758, type, 0, 0);
                resultCode = type;
            }

            if (success)
            {
                // IDLE drops the terminal but keeps selectedServer, so the broker can still be
                // reported and getSelectedServer still returns it.
                setState(State.IDLE);

                if (selectedServer != null)
                {
                    FintezaConnect.setBroker(selectedServer.name, selectedServer.company);
                }
                FintezaEvents.accountDemo();

                Publisher.publish(32758, type, 0, 0);
                resultCode = type;
            }
        }
    };

    public static DemoAccountRegistrar getInstance()
    {
        synchronized (LOCK)
        {
            if (instance == null)
            {
                instance = new DemoAccountRegistrar();
            }
            return instance;
        }
    }

    /**
     * Without a held terminal it returns false and changes nothing. Otherwise it sets
     * selectedServer and clears the labels; leverage, mode, login and new labels are set only when
     * label info exists.
     */
    private boolean applyServerLabels(ServerRecord record)
    {
        if (terminal == null)
        {
            return false;
        }

        selectedServer = record;

        serverLabels = null;
        ServerLabelInfo info = terminal.serversGetLabelInfo(record.hash);
        if (info != null)
        {
            this.leverage = info.flags;
            if (info.codes != null && info.codes.length > 0)
            {
                this.mode = info.codes[0];
            }
            this.login = null;

            // keys and values are read pairwise by index: each key becomes a label name, and the
            // value at the same index becomes its currency.
            this.serverLabels = new ServerLabel[info.keys.length];
            for (int index = 0; index < this.serverLabels.length; ++index)
            {
                this.serverLabels[index] = new ServerLabel(info.keys[index], info.values[index]);
            }

            return true;
        }

        return false;
    }

    public boolean startDemoRegistration(ServerRecord server)
    {
        if (server == null)
        {
            return false;
        }

        // A run in any other state is abandoned through reset, which clears pending servers,
        // labels and the result.
        if (state != State.IDLE && state != State.DEMO_REGISTRATION)
        {
            // this is not legal here
            reset();
        }

        // reset previous servers
        pendingServers.clear();

        // get values from user settings - we'll try to auto-fill them
        loadSettings();

        // The state is set before applyServerLabels because leaving IDLE is what fetches the
        // terminal it needs.
        setState(State.DEMO_REGISTRATION);

        // apply the selected server's labels
        return applyServerLabels(server);
    }

    /**
     * Prefers a label whose currency equals the current currency, then the first label that has a
     * name, and returns null when there are no labels. For example, with labels (a, USD) and (b,
     * EUR), currency EUR gives b and GBP gives a.
     */
    private String pickServerName()
    {
        if (serverLabels == null) return null;

        for (ServerLabel serverLabel: serverLabels)
        {
            if (serverLabel != null && serverLabel.name != null)
            {
                if (TextUtils.equals(serverLabel.currency, currency))
                {
                    return serverLabel.name;
                }
            }
        }

        for (ServerLabel serverLabel: serverLabels)
        {
            if (serverLabel != null && serverLabel.name != null)
            {
                return serverLabel.name;
            }
        }

        return null;
    }

    /**
     * When the preferred list is not loaded yet, the state stays FAST_ALLOC, so startListener
     * calls this again once event 100 arrives after the restart.
     */
    private boolean startFastAlloc()
    {
        if (terminal == null)
        {
            return false;
        }

        if (!LabeledServersLoader.isPreferentialLoaded())
        {
            ApiManager.getInstance().restart();
            return false;
        }

        ArrayList<ServerRecord> servers = DemoAccountRegistrar.findServers();
        if (servers.size() > 0)
        {
            addServersReversed(servers);
        }

        // Failure here means no server accepted a request. Success means only that one request was
        // sent, and the callback fires before its result arrives.
        if (!tryNextServer())
        {
            Journal.debug("Favorites: waiting for labels - still no valid servers, give up");
            // failure
            reset();
            if (callback != null)
            {
                callback.onFailure();
                callback = null;
            }
            return false;
        }
        else if (callback != null)
        {
            callback.onSuccess();
            callback = null;
        }
        return true; // success
    }

    /**
     * Replaces what loadSettings read with a fixed name, a device account, the line number or " -
     * ", and the locale currency. The login is left for pickServerName.
     */
    private void initFromContext(Context context)
    {
        this.fullName = "MetaTrader 4 Android Demo";
        this.email = findGoogleAccount(context);
        this.phone = getPhoneOrDefault(context, " - ");
        this.currency = detectCurrency();
    }

    /**
     * Returns the first Google account with a non-empty name, or a fixed placeholder address
     * otherwise.
     */
    private static String findGoogleAccount(Context context)
    {
        if (context != null)
        {
            AccountManager accountManager = AccountManager.get(context);
            if (accountManager != null)
            {
                Account[] accounts = accountManager.getAccountsByType("com.google");
                if (accounts != null && accounts.length > 0)
                {
                    for (Account account : accounts)
                    {
                        if (account.name != null && !account.name.isEmpty())
                        {
                            return account.name;
                        }
                    }
                }
            }
        }

        return "autologin@demo.example";
    }

    /**
     * getLine1Number can throw when the phone permission is missing. Any Throwable is ignored and
     * the default is returned, as it is for a null context, a missing service or an empty number.
     */
    public static String getPhoneOrDefault(Context context, String defaultValue)
    {
        TelephonyManager tMgr = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        String phone = tMgr != null ? "" : null;
        try
        {
            phone = tMgr != null ? tMgr.getLine1Number() : null;
        } catch (Throwable ignored) {}
        if (!TextUtils.isEmpty(phone))
        {
            return phone;
        }

        return defaultValue;
    }

    private void addServersReversed(ArrayList<ServerRecord> servers)
    {
        for (int i = servers.size() - 1; i >= 0; --i)
        {
            if (servers.get(i) != null)
            {
                pendingServers.add(servers.get(i));
            }
        }
    }

    /**
     * Currency.getInstance throws for a locale with no usable country, and that gives an empty
     * string. A supported lookup outside the list, such as AUD, also gives an empty string.
     */
    public static String detectCurrency()
    {
        String systemCurrency;

        try
        {
            Currency currency = Currency.getInstance(LanguageCodeHelper.getLocale());
            systemCurrency = currency.getCurrencyCode();
            for (int index = 0; index < SUPPORTED_CURRENCIES.length; index++)
            {
                if (TextUtils.equals(systemCurrency, SUPPORTED_CURRENCIES[index]))
                {
                    return systemCurrency;
                }
            }
        }
        catch (IllegalArgumentException | NullPointerException ignored)
        {
        }

        return "";
    }

    /**
     * Allowed only from IDLE or DEMO_REGISTRATION. setState runs first so the terminal is held
     * before startFastAlloc, and the callback is stored before the attempt that may call it.
     */
    public boolean startFast(Callback callback, Context context)
    {
        if (state != State.IDLE && state != State.DEMO_REGISTRATION)
        {
            // this is not legal here
            return false;
        }

        setState(State.FAST_ALLOC);
        initFromContext(context);
        this.callback = callback;
        return startFastAlloc();
    }

    /**
     * Also reloads settings, discarding name, email and phone given to the setters.
     * selectedServer, leverage, mode, login and currency are not cleared.
     */
    public void reset()
    {
        loadSettings();
        allocated = false;
        pendingServers.clear();
        serverLabels = null;
        result = null;
        setState(State.IDLE);
    }

    /**
     * This is the user-started path: it sends the request with the label leverage and moves to
     * ALLOC_ON_SERVER.
     */
    public boolean allocateOnServer()
    {
        if (state == State.DEMO_REGISTRATION && !allocated)
        {
            return tryAllocate(State.ALLOC_ON_SERVER, false);
        }
        else
        {
            return false;
        }
    }

    /**
     * Only an outstanding user-started request can be cancelled; automatic ones return false.
     */
    public boolean cancelAllocation()
    {
        if (allocated && state == State.ALLOC_ON_SERVER)
        {
            if (terminal != null)
            {
                terminal.accountsAllocationCancel();
            }
            reset();
            return true;
        }
        return false;
    }

    // ==========   SETTERS   ==========

    public void setLeverage(int leverage)
    {
        this.leverage = leverage;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    // ==========  GETTERS  ==========

    public State getState()
    {
        return state;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public DemoResultRecord getResult()
    {
        return result;
    }

    public ServerRecord getSelectedServer()
    {
        return selectedServer;
    }

    public int getLeverage()
    {
        return leverage;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getLogin()
    {
        return login;
    }

    public int getMode()
    {
        return mode;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPhone()
    {
        return phone;
    }

}
