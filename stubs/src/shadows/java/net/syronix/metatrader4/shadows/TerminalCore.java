// Stands in for the native library libmt4: the in-memory trade server and terminal core behind the shadows.
package net.syronix.metatrader4.shadows;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.HistoryInfoRecord;
import net.syronix.metatrader4.types.MailAddress;
import net.syronix.metatrader4.types.MailMessage;
import net.syronix.metatrader4.types.NewsMessage;
import net.syronix.metatrader4.types.SelectedInfo;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.types.SymbolInfo;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.types.SymbolsGroupRecord;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The terminal core and its trade servers, kept in plain Java. One instance per process, shared by the shadows.
 * Servers know their users (login and password), balances, open trades and history; the terminal keeps the
 * accounts the user added, the current connection, the market watch and the quotes, which move on a timer.
 */
public final class TerminalCore {
    public static volatile TerminalCore core = new TerminalCore();

    // a fresh core, as after a new start of the library
    public static void reset() {
        final TerminalCore old = core;
        old.stopTicker();
        core = new TerminalCore();
    }

    //--- servers
    static final class Server implements Serializable {
        String name, title, company, website;
        int priority, flags;
        final Map<Long, String> users = new LinkedHashMap<>();
        final Map<Long, String> investors = new LinkedHashMap<>();
        final Map<Long, String> otpBound = new LinkedHashMap<>();
        boolean otpRequired;
        long nextLogin = 0;

        Server(String name, String title, String company, String website, int priority) {
            this.name = name;
            this.title = title;
            this.company = company;
            this.website = website;
            this.priority = priority;
        }
    }

    //--- accounts of the terminal
    static final class Account implements Serializable {
        long login;
        String server, name = "", password, currency = "USD";
        boolean passwordSaved, demo = true, readOnly;
        int leverage = 100;
        double lastBalance;
        long lastUpdate;
    }

    //--- trading state of one account (kept in the trade base)
    static final class Trade implements Serializable {
        int ticket, type, volume;
        String symbol, comment = "";
        double openPrice, closePrice, sl, tp, commission, swap, profit;
        long openTime, closeTime, expiration;
    }

    static final class TradeBase implements Serializable {
        double balance, credit;
        int nextTicket = 1;
        final List<Trade> open = new ArrayList<>();
        final List<Trade> history = new ArrayList<>();
        final List<String> selected = new ArrayList<>();
        final List<Mail> mail = new ArrayList<>();
    }

    static final class Mail implements Serializable {
        long id, time;
        String from, subject, body;
        boolean read;
        long fromId, toId;
    }

    static final class News {
        long id, time;
        String title, text, body;
        boolean read, favorite;
        int category;
    }

    //--- symbols catalogue
    static final class Symbol {
        final int id;
        final String name, description, group, base, profit;
        final int digits;
        final double contract;
        double bid, ask, high, low, open;
        long time;
        byte direction;

        Symbol(int id, String name, String description, String group, int digits, double contract, double price,
               String base, String profit) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.group = group;
            this.digits = digits;
            this.contract = contract;
            this.base = base;
            this.profit = profit;
            final double point = Math.pow(10, -digits);
            bid = price;
            ask = price + 2 * point * (digits >= 4 ? 10 : 3);
            high = ask;
            low = bid;
            open = bid;
            time = System.currentTimeMillis() / 1000;
        }

        double point() {
            return Math.pow(10, -digits);
        }

        int spread() {
            return (int) Math.round((ask - bid) / point());
        }
    }

    final Map<String, Server> servers = new LinkedHashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final List<Symbol> symbols = new ArrayList<>();
    final List<String> groups = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final Random random = new Random();

    String serversPath, accountsPath, otpPath;
    boolean serversLoaded, accountsLoaded;
    boolean networkAvailable = true;
    boolean riskAccepted;
    char[] otpPassword;
    String otpSecret;
    volatile String otpTyped;
    volatile boolean otpBindOnConnect;

    //--- connection
    volatile int state = 0;
    volatile long connectedLogin = 0;
    volatile String connectedServer;
    volatile String lastServer;
    TradeBase base;
    String tradeBasePath;
    int historyPeriod = 0;
    long periodFrom = 0, periodTo = Long.MAX_VALUE;
    String historyFilter;
    int tradeSortMode = 0, historySortMode = 0;
    boolean tradeSortAsc = true, historySortAsc = true;
    volatile boolean contextBusy;
    TradeTransaction contextTransaction;
    int contextState;
    Thread ticker;

    // records handed out to the views, updated in place on every tick
    final Map<String, List<SelectedRecord>> selectedRecords = new LinkedHashMap<>();
    final Map<Integer, List<TradeRecord>> tradeRecords = new LinkedHashMap<>();

    private TerminalCore() {
        addSymbol("EURUSD", "Euro vs US Dollar", "Forex", 5, 100000, 1.08450, "EUR", "USD");
        addSymbol("GBPUSD", "Great Britain Pound vs US Dollar", "Forex", 5, 100000, 1.26710, "GBP", "USD");
        addSymbol("USDJPY", "US Dollar vs Japanese Yen", "Forex", 3, 100000, 151.420, "USD", "JPY");
        addSymbol("USDCHF", "US Dollar vs Swiss Franc", "Forex", 5, 100000, 0.90310, "USD", "CHF");
        addSymbol("AUDUSD", "Australian Dollar vs US Dollar", "Forex", 5, 100000, 0.65480, "AUD", "USD");
        addSymbol("USDCAD", "US Dollar vs Canadian Dollar", "Forex", 5, 100000, 1.35720, "USD", "CAD");
        addSymbol("EURGBP", "Euro vs Great Britain Pound", "Forex", 5, 100000, 0.85590, "EUR", "GBP");
        addSymbol("XAUUSD", "Gold vs US Dollar", "Metals", 2, 100, 2331.50, "XAU", "USD");
        addSymbol("XAGUSD", "Silver vs US Dollar", "Metals", 3, 5000, 27.415, "XAG", "USD");
        addSymbol("US30", "Dow Jones Industrial Average", "Indices", 1, 1, 38950.0, "USD", "USD");
        addSymbol("GER40", "Germany 40 Index", "Indices", 1, 1, 18230.0, "EUR", "EUR");
    }

    private void addSymbol(String name, String description, String group, int digits, double contract, double price,
                           String base, String profit) {
        symbols.add(new Symbol(symbols.size(), name, description, group, digits, contract, price, base, profit));
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    //--- helpers
    static MQString mq(String value) {
        final MQString result = new MQString();
        result.addString(value == null ? "" : value);
        return result;
    }

    static void publish(int what, int arg1, int arg2, Object obj) {
        Publisher.pumpMessage(what, arg1, arg2, obj);
    }

    static byte[] hash(String name) {
        try {
            return MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[16];
        }
    }

    Symbol symbol(String name) {
        if (name == null) {
            return null;
        }
        for (Symbol s : symbols) {
            if (s.name.equalsIgnoreCase(name.trim())) {
                return s;
            }
        }
        return null;
    }

    Symbol symbol(int id) {
        return id >= 0 && id < symbols.size() ? symbols.get(id) : null;
    }

    @SuppressWarnings("unchecked")
    static <T> T load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    static void store(String path, Object value) {
        if (path == null) {
            return;
        }
        final File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception ignored) {
        }
    }

    //--- servers base
    @SuppressWarnings("unchecked")
    synchronized int serversInitialize(String path, List<String> names) {
        serversPath = path;
        final Map<String, Server> stored = load(path);
        servers.clear();
        if (stored != null) {
            servers.putAll(stored);
        }
        if (servers.isEmpty()) {
            addServer(new Server("Syronix-Demo", "Syronix Demo Server", "Syronix Software Corp.", "https://www.syronix.example", 1));
            addServer(new Server("Syronix-Live", "Syronix Live Server", "Syronix Software Corp.", "https://www.syronix.example", 0));
            // the live server wants every login bound to a one-time password generator
            servers.get("Syronix-Live").otpRequired = true;
            addServer(new Server("Example-Demo", "Example Markets Demo", "Example Markets Ltd.", "https://markets.example", 0));
        }
        if (names != null) {
            for (String name : names) {
                if (name != null && !name.isEmpty() && !servers.containsKey(name)) {
                    addServer(new Server(name, name, name, "", 0));
                }
            }
        }
        serversLoaded = true;
        return servers.size();
    }

    void addServer(Server server) {
        servers.put(server.name, server);
    }

    synchronized void serversSave() {
        if (serversPath != null) {
            store(serversPath, new LinkedHashMap<>(servers));
        }
    }

    ServerRecord serverRecord(Server s) {
        if (s == null) {
            return null;
        }
        return new ServerRecord(s.name, s.title, s.company, s.website, s.name.toLowerCase().replace(' ', '_'),
            s.name.toLowerCase().replace(' ', '_') + ".png", s.title, hash(s.name), s.priority, s.flags);
    }

    synchronized Server serverByName(String name) {
        if (name == null) {
            return null;
        }
        final Server exact = servers.get(name);
        if (exact != null) {
            return exact;
        }
        for (Server s : servers.values()) {
            if (s.name.equalsIgnoreCase(name) || s.title.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    synchronized Server serverByHash(byte[] hash) {
        if (hash == null) {
            return null;
        }
        for (Server s : servers.values()) {
            if (java.util.Arrays.equals(hash(s.name), hash)) {
                return s;
            }
        }
        return null;
    }

    synchronized boolean serversFilter(String name, String virtualName, List<ServerRecord> out, boolean sort) {
        if (out == null) {
            return false;
        }
        out.clear();
        final String a = name == null ? "" : name.toLowerCase();
        final String b = virtualName == null ? "" : virtualName.toLowerCase();
        for (Server s : servers.values()) {
            final String n = s.name.toLowerCase();
            final String flat = n.replace("-", "").replace("_", " ");
            if (a.isEmpty() || n.contains(a) || s.company.toLowerCase().contains(a) || (!b.isEmpty() && flat.contains(b))) {
                out.add(serverRecord(s));
            }
        }
        if (sort) {
            Collections.sort(out, Comparator.comparing(r -> r.name));
        }
        return true;
    }

    synchronized boolean serverPut(String company, String website, String name, boolean replace) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        Server s = servers.get(name);
        if (s != null && !replace) {
            return true;
        }
        if (s == null) {
            s = new Server(name, name, company == null ? name : company, website == null ? "" : website, 0);
            servers.put(name, s);
        } else {
            if (company != null) {
                s.company = company;
            }
            if (website != null) {
                s.website = website;
            }
        }
        serversSave();
        return true;
    }

    //--- accounts base
    @SuppressWarnings("unchecked")
    synchronized boolean accountsInitialize(String path) {
        accountsPath = path;
        final Map<Long, Account> stored = load(path);
        accounts.clear();
        if (stored != null) {
            accounts.putAll(stored);
        }
        accountsLoaded = true;
        return true;
    }

    synchronized void accountsSave() {
        if (accountsPath != null) {
            store(accountsPath, new LinkedHashMap<>(accounts));
        }
    }

    synchronized AccountRecord accountRecord(Account a) {
        if (a == null) {
            return null;
        }
        final Server s = servers.get(a.server);
        final double balance = a.login == connectedLogin && base != null ? base.balance : a.lastBalance;
        return new AccountRecord(a.login, mq(a.server), mq(a.name), mq(s == null ? a.server : s.company), a.currency,
            a.leverage, balance, 2, a.lastUpdate, a.demo, false, a.readOnly, a.passwordSaved, false,
            s == null ? "" : s.company);
    }

    synchronized boolean accountsAdd(byte[] serverHash, String loginText, long login, String password) {
        final Server server = serverByHash(serverHash);
        if (server == null || login <= 0) {
            return false;
        }
        Account a = accounts.get(login);
        if (a == null) {
            a = new Account();
            a.login = login;
            accounts.put(login, a);
        }
        a.server = server.name;
        if (password != null) {
            a.password = password;
            a.passwordSaved = true;
        }
        accountsSave();
        publish(200, 0, 0, null);
        return true;
    }

    synchronized boolean accountsDelete(long login) {
        if (accounts.remove(login) == null) {
            return false;
        }
        accountsSave();
        publish(200, 0, 0, null);
        return true;
    }

    //--- demo allocation on the server
    // the demo account types that the servers offer, each with its currency
    static final String[] ACCOUNT_TYPES = {"demo,USD", "demo-eur,EUR"};

    boolean allocate(byte[] serverHash, String name, String type, int leverage, int deposit) {
        final Server server = serverByHash(serverHash);
        if (server == null || name == null || name.trim().isEmpty()) {
            return false;
        }
        new Thread(() -> {
            publish(4, 0, 0, null);
            publish(4, 1, 0, null);
            final long login;
            final String password, investor;
            synchronized (TerminalCore.this) {
                if (server.nextLogin == 0) {
                    server.nextLogin = 5000000L + (Math.abs(server.name.hashCode()) % 1000) * 1000L;
                }
                login = ++server.nextLogin;
                password = randomPassword();
                investor = randomPassword();
                server.users.put(login, password);
                server.investors.put(login, investor);
                final Account a = new Account();
                a.login = login;
                a.server = server.name;
                a.name = name.trim();
                a.leverage = leverage > 0 && leverage < 100000 ? leverage : 100;
                a.password = password;
                a.passwordSaved = true;
                a.demo = true;
                for (String t : ACCOUNT_TYPES) {
                    if (t.startsWith(type + ",")) {
                        a.currency = t.substring(type.length() + 1);
                    }
                }
                accounts.put(login, a);
                final double amount = deposit > 0 ? deposit : 10000;
                final TradeBase tb = new TradeBase();
                tb.balance = amount;
                addBalanceRecord(tb, amount, "Deposit");
                pendingBases.put(server.name + "/" + login, tb);
                serversSave();
                accountsSave();
            }
            final Object result = ReflectionHelpers.callConstructor(net.syronix.metatrader4.types.DemoResultRecord.class,
                ClassParameter.from(long.class, login), ClassParameter.from(MQString.class, mq(password)),
                ClassParameter.from(MQString.class, mq(investor)));
            publish(200, 0, 0, null);
            publish(4, 2, 0, result);
        }, "DemoAllocation").start();
        return true;
    }

    // trade bases created on the server before the terminal opens them
    final Map<String, TradeBase> pendingBases = new LinkedHashMap<>();

    String randomPassword() {
        final String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static void addBalanceRecord(TradeBase tb, double amount, String comment) {
        final Trade t = new Trade();
        t.ticket = tb.nextTicket++;
        t.type = 6;
        t.symbol = "";
        t.comment = comment;
        t.profit = amount;
        t.openTime = t.closeTime = System.currentTimeMillis() / 1000;
        tb.history.add(t);
    }

    //--- connection
    boolean connect(long login, String password, boolean save) {
        final Account a;
        synchronized (this) {
            a = accounts.get(login);
        }
        if (a == null) {
            return false;
        }
        final String pass = password != null ? password : a.password;
        new Thread(() -> doConnect(a, pass, save), "Connect").start();
        return true;
    }

    private void doConnect(Account a, String password, boolean save) {
        final boolean bindOtp = otpBindOnConnect;
        otpBindOnConnect = false;
        disconnect(true);
        final Server server = serverByName(a.server);
        if (server == null) {
            publish(5, 0, 0, null);
            return;
        }
        state = 1;
        publish(1, 1, 0, null);
        if (!networkAvailable) {
            state = 0;
            publish(1, 0, 0, null);
            return;
        }
        state = 2;
        publish(1, 2, 0, null);
        final boolean authorised;
        synchronized (this) {
            final String known = server.users.get(a.login);
            final String investor = server.investors.get(a.login);
            if (password == null || password.isEmpty()) {
                authorised = false;
            } else if (known == null) {
                // first login of this account on the server opens it with the given password
                server.users.put(a.login, password);
                serversSave();
                authorised = true;
            } else {
                authorised = known.equals(password) || password.equals(investor);
            }
            if (authorised) {
                a.readOnly = password.equals(investor) && !password.equals(known);
                if (save) {
                    a.password = password;
                    a.passwordSaved = true;
                } else if (!a.passwordSaved) {
                    a.password = null;
                }
            }
        }
        boolean otpFirstBind = false;
        if (authorised && server.otpRequired && otpBoundSecret(server, a.login) == null) {
            if (!bindOtp) {
                // the server asks for a binding first (event 7003); the account stays current for the prompt
                connectedLogin = a.login;
                connectedServer = a.server;
                state = 0;
                publish(1, 0, 0, null);
                publish(7003, 1, 0, null);
                return;
            }
            // first-run connection: the server binds the login to the terminal's generator secret
            synchronized (this) {
                if (otpSecret == null) {
                    otpSecret = Totp.newSecret(random);
                    store(otpPath, new Object[] {otpPassword, otpSecret});
                }
                server.otpBound.put(a.login, otpSecret);
                serversSave();
            }
            otpFirstBind = true;
        }
        final String boundSecret = otpFirstBind ? null : otpBoundSecret(server, a.login);
        if (authorised && boundSecret != null && !Totp.check(boundSecret, otpTyped)) {
            // a login bound to one-time passwords needs the current code: the account stays current, event 7002
            connectedLogin = a.login;
            connectedServer = a.server;
            state = 0;
            publish(1, 0, 0, null);
            publish(7002, 14, 0, null);
            return;
        }
        if (!authorised) {
            Journal.add("Network", "'" + a.login + "': authorization on " + a.server + " failed (invalid account)");
            state = 0;
            publish(1, 0, 0, null);
            publish(3, 0, 0, new Publisher.KeyValue(a.login, a.server));
            return;
        }
        final TerminalInstance terminal = TerminalInstance.getInstance();
        connectedLogin = a.login;
        connectedServer = a.server;
        lastServer = a.server;
        if (terminal != null) {
            terminal.openBase(a.server, a.login);
        }
        synchronized (this) {
            if (base == null) {
                base = newBase(a);
            }
            a.lastBalance = base.balance;
            a.lastUpdate = System.currentTimeMillis() / 1000;
            accountsSave();
        }
        Journal.add("Network", "'" + a.login + "': login to " + a.server + " successful");
        state = 3;
        publish(1, 3, 0, null);
        publish(51, 1, 0, null);
        if (otpFirstBind) {
            publish(7003, 0, 0, null);
        }
        publish(10, 0, 0, null);
        publish(1000, 0, 0, null);
        publish(1002, 0, 0, null);
        publish(200, 0, 0, null);
        publish(11, 0, 0, null);
        startTicker();
    }

    synchronized TradeBase newBase(Account a) {
        TradeBase tb = pendingBases.remove(a.server + "/" + a.login);
        if (tb == null) {
            tb = new TradeBase();
            tb.balance = 10000;
            addBalanceRecord(tb, tb.balance, "Deposit");
        }
        if (tb.selected.isEmpty()) {
            for (int i = 0; i < Math.min(6, symbols.size()); i++) {
                tb.selected.add(symbols.get(i).name);
            }
            tb.selected.add("XAUUSD");
        }
        if (tb.mail.isEmpty()) {
            final Server s = servers.get(a.server);
            final Mail m = new Mail();
            m.id = 1;
            m.time = System.currentTimeMillis() / 1000;
            m.from = s == null ? a.server : s.company;
            m.subject = "Welcome to " + a.server;
            m.body = "Dear " + (a.name.isEmpty() ? String.valueOf(a.login) : a.name) + ",\n\nyour account " + a.login
                + " on " + a.server + " is ready for trading. Leverage 1:" + a.leverage + ".";
            m.fromId = 0;
            m.toId = a.login;
            tb.mail.add(m);
        }
        return tb;
    }

    synchronized String otpBoundSecret(Server server, long login) {
        return server.otpBound.get(login);
    }

    void disconnect(boolean terminate) {
        final boolean wasConnected = state != 0 || connectedLogin != 0;
        stopTicker();
        synchronized (this) {
            if (base != null && tradeBasePath != null) {
                store(tradeBasePath, base);
            }
            final Account a = accounts.get(connectedLogin);
            if (a != null && base != null) {
                a.lastBalance = base.balance;
                accountsSave();
            }
            state = 0;
            // going offline keeps the current account; a new login, delete and shutdown forget it
            if (terminate) {
                connectedLogin = 0;
                connectedServer = null;
            }
            selectedRecords.clear();
            tradeRecords.clear();
        }
        if (wasConnected) {
            publish(1, 0, 0, null);
        }
    }

    //--- trade base of current account
    synchronized boolean loadTradeBase(String path) {
        // the app names the account's base directory: the base is a file in it
        tradeBasePath = path != null && path.endsWith("/") ? path + "trades.dat" : path;
        final TradeBase stored = load(tradeBasePath);
        if (stored != null) {
            base = stored;
        } else {
            base = null;
        }
        return true;
    }

    synchronized void saveTradeBase() {
        if (base != null && tradeBasePath != null) {
            store(tradeBasePath, base);
        }
    }

    //--- quotes
    synchronized void startTicker() {
        if (ticker != null) {
            return;
        }
        ticker = new Thread(() -> {
            int tick = 0;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                tick();
                publish(11, 0, ++tick, null);
                publish(1000, 1, tick, null);
            }
        }, "Quotes");
        ticker.setDaemon(true);
        ticker.start();
    }

    synchronized void stopTicker() {
        if (ticker != null) {
            ticker.interrupt();
            ticker = null;
        }
    }

    synchronized void tick() {
        final long now = System.currentTimeMillis() / 1000;
        for (Symbol s : symbols) {
            final double spread = s.ask - s.bid;
            final double step = s.bid * 0.0002 * random.nextGaussian();
            final double bid = Math.max(s.point(), round(s.bid + step, s.digits));
            s.direction = (byte) (bid > s.bid ? 1 : bid < s.bid ? -1 : 0);
            s.bid = bid;
            s.ask = round(bid + spread, s.digits);
            s.high = Math.max(s.high, s.bid);
            s.low = Math.min(s.low, s.bid);
            s.time = now;
            final List<SelectedRecord> records = selectedRecords.get(s.name);
            if (records != null) {
                for (SelectedRecord r : records) {
                    updateSelected(r, s);
                }
            }
        }
        if (base != null) {
            checkPending();
            for (Trade t : base.open) {
                final List<TradeRecord> records = tradeRecords.get(t.ticket);
                if (records != null) {
                    for (TradeRecord r : records) {
                        updateTradeRecord(r, t);
                    }
                }
            }
        }
    }

    static double round(double value, int digits) {
        final double f = Math.pow(10, digits);
        return Math.round(value * f) / f;
    }

    static void updateSelected(SelectedRecord r, Symbol s) {
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mBid", s.bid);
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mAsk", s.ask);
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mHigh", s.high);
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mLow", s.low);
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mSpread", s.spread());
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mTime", s.time);
        ReflectionHelpers.setField(SelectedRecord.class, r, "_mDirection", s.direction);
    }

    synchronized SelectedRecord selectedRecord(Symbol s) {
        final SelectedRecord r = new SelectedRecord(s.id, mq(s.name), mq(s.description), (byte) s.digits, 0,
            s.bid, s.ask, s.high, s.low, s.spread(), s.direction, s.time, s.point());
        selectedRecords.computeIfAbsent(s.name, k -> new ArrayList<>()).add(r);
        return r;
    }

    synchronized List<Symbol> selectedSymbols() {
        final List<Symbol> list = new ArrayList<>();
        if (base == null) {
            return list;
        }
        for (String name : base.selected) {
            final Symbol s = symbol(name);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    SymbolRecord symbolRecord(Symbol s, int searchMode) {
        return symbolRecord(s, searchMode, 0);
    }

    SymbolRecord symbolRecord(Symbol s, int searchMode, int matchOffset) {
        return ReflectionHelpers.callConstructor(SymbolRecord.class,
            ClassParameter.from(int.class, s.id), ClassParameter.from(MQString.class, mq(s.name)),
            ClassParameter.from(MQString.class, mq(s.description)), ClassParameter.from(MQString.class, mq(s.group + "\\" + s.name)),
            ClassParameter.from(int.class, s.digits), ClassParameter.from(int.class, 0),
            ClassParameter.from(int.class, 2), ClassParameter.from(int.class, searchMode),
            ClassParameter.from(int.class, matchOffset));
    }

    // positions as the app reads them (SymbolInfoFragment): spread, digits, stops level, contract size, profit calc
    // mode, tick size/value, margin mode and margins, pending GTC, swap type and swaps (this server charges no swap)
    SymbolInfo symbolInfo(Symbol s) {
        final int mode = "Forex".equals(s.group) ? 0 : 1;
        return ReflectionHelpers.callConstructor(SymbolInfo.class,
            ClassParameter.from(MQString.class, mq(s.name)), ClassParameter.from(MQString.class, mq(s.description)),
            ClassParameter.from(boolean.class, true), ClassParameter.from(int.class, s.spread()),
            ClassParameter.from(byte.class, (byte) s.digits), ClassParameter.from(int.class, 0),
            ClassParameter.from(boolean.class, true), ClassParameter.from(int.class, (int) s.contract),
            ClassParameter.from(double.class, s.contract * s.point()), ClassParameter.from(double.class, s.point()),
            ClassParameter.from(int.class, mode), ClassParameter.from(boolean.class, true),
            ClassParameter.from(int.class, 0), ClassParameter.from(double.class, 0.0),
            ClassParameter.from(double.class, 0.0), ClassParameter.from(int.class, mode),
            ClassParameter.from(double.class, 0.0), ClassParameter.from(double.class, 0.0),
            ClassParameter.from(double.class, s.contract / 2), ClassParameter.from(String.class, s.base),
            ClassParameter.from(String.class, s.profit));
    }

    TradeSymbol tradeSymbol(Symbol s) {
        return ReflectionHelpers.callConstructor(TradeSymbol.class,
            ClassParameter.from(int.class, s.id), ClassParameter.from(MQString.class, mq(s.name)),
            ClassParameter.from(MQString.class, mq(s.description)), ClassParameter.from(byte.class, (byte) 0),
            ClassParameter.from(int.class, s.digits), ClassParameter.from(int.class, 0),
            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, s.spread()),
            // metals trade by instant execution (1), the rest by market execution (2)
            ClassParameter.from(byte.class, (byte) ("Metals".equals(s.group) ? 1 : 2)), ClassParameter.from(int.class, 0),
            ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 1),
            ClassParameter.from(int.class, 10000), ClassParameter.from(int.class, 1),
            ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0));
    }

    //--- trading
    double profit(Trade t, Symbol s) {
        if (s == null || t.type > 1) {
            return 0;
        }
        final double lots = t.volume / 100.0;
        final double close = t.type == 0 ? s.bid : s.ask;
        double p = (t.type == 0 ? close - t.openPrice : t.openPrice - close) * s.contract * lots;
        if ("USD".equals(s.base) && !"USD".equals(s.profit)) {
            p = p / close;
        }
        return round(p, 2);
    }

    double margin(Trade t, Symbol s, int leverage) {
        if (s == null || t.type > 1) {
            return 0;
        }
        double m = s.contract * t.volume / 100.0 / Math.max(1, leverage);
        if (!"USD".equals(s.base)) {
            m *= s.bid;
        }
        return round(m, 2);
    }

    int leverage() {
        final Account a = accounts.get(connectedLogin);
        return a == null ? 100 : a.leverage;
    }

    synchronized void fillInfo(TradeInfoRecord info) {
        double profit = 0, margin = 0;
        if (base != null) {
            for (Trade t : base.open) {
                final Symbol s = symbol(t.symbol);
                t.profit = profit(t, s);
                profit += t.profit + t.swap + t.commission;
                margin += margin(t, s, leverage());
            }
        }
        info.digits = 2;
        info.balance = base == null ? 0 : round(base.balance, 2);
        info.credit = base == null ? 0 : base.credit;
        info.profit = round(profit, 2);
        info.equity = round(info.balance + info.credit + profit, 2);
        info.margin = round(margin, 2);
        info.marginFree = round(info.equity - margin, 2);
        info.marginLevel = margin == 0 ? 0 : round(info.equity / margin * 100, 2);
    }

    TradeRecord tradeRecord(Trade t, boolean live) {
        final TradeRecord r = ReflectionHelpers.callConstructor(TradeRecord.class,
            ClassParameter.from(int.class, t.ticket), ClassParameter.from(MQString.class, mq(t.symbol)),
            ClassParameter.from(int.class, t.type), ClassParameter.from(MQString.class, mq(t.comment)),
            ClassParameter.from(double.class, t.sl), ClassParameter.from(double.class, t.tp),
            ClassParameter.from(int.class, t.volume), ClassParameter.from(long.class, t.openTime),
            ClassParameter.from(long.class, t.closeTime), ClassParameter.from(long.class, t.expiration),
            ClassParameter.from(byte.class, (byte) digitsOf(t.symbol)));
        if (live) {
            updateTradeRecord(r, t);
            tradeRecords.computeIfAbsent(t.ticket, k -> new ArrayList<>()).add(r);
        } else {
            ReflectionHelpers.callInstanceMethod(TradeRecord.class, r, "update",
                ClassParameter.from(double.class, t.closePrice), ClassParameter.from(double.class, t.openPrice),
                ClassParameter.from(double.class, t.closePrice), ClassParameter.from(double.class, t.commission),
                ClassParameter.from(double.class, t.swap), ClassParameter.from(double.class, t.profit));
            ReflectionHelpers.callInstanceMethod(TradeRecord.class, r, "setTradeEnabled",
                ClassParameter.from(boolean.class, false));
        }
        return r;
    }

    int digitsOf(String symbol) {
        final Symbol s = symbol(symbol);
        return s == null ? 2 : s.digits;
    }

    void updateTradeRecord(TradeRecord r, Trade t) {
        final Symbol s = symbol(t.symbol);
        final double current = s == null ? t.openPrice : (t.type % 2 == 0 ? s.bid : s.ask);
        t.profit = profit(t, s);
        // an open trade's close price is the price it would close at now
        ReflectionHelpers.callInstanceMethod(TradeRecord.class, r, "update",
            ClassParameter.from(double.class, current), ClassParameter.from(double.class, t.openPrice),
            ClassParameter.from(double.class, current), ClassParameter.from(double.class, t.commission),
            ClassParameter.from(double.class, t.swap), ClassParameter.from(double.class, t.profit));
        ReflectionHelpers.callInstanceMethod(TradeRecord.class, r, "setTradeEnabled",
            ClassParameter.from(boolean.class, state == 3 && !isReadOnly()));
    }

    boolean isReadOnly() {
        final Account a = accounts.get(connectedLogin);
        return a != null && a.readOnly;
    }

    synchronized Trade openTrade(int ticket) {
        if (base != null) {
            for (Trade t : base.open) {
                if (t.ticket == ticket) {
                    return t;
                }
            }
        }
        return null;
    }

    // check of a request; 0 when valid, else the server's return code
    synchronized int check(TradeTransaction tt) {
        if (tt == null || base == null || state != 3) {
            return 6;
        }
        if (isReadOnly()) {
            return 133;
        }
        final int action = tt.transactionType;
        if (action >= 64 && action <= 67) {
            final Symbol s = symbol(tt.symbol);
            if (s == null) {
                return 3;
            }
            if (tt.volume <= 0 || tt.volume > 10000) {
                return 131;
            }
            if (tt.orderType < 0 || tt.orderType > 5) {
                return 3;
            }
            if (tt.orderType > 1 && tt.price <= 0) {
                return 129;
            }
            final Trade probe = new Trade();
            probe.type = tt.orderType % 2;
            probe.volume = tt.volume;
            final TradeInfoRecord info = new TradeInfoRecord();
            fillInfo(info);
            if (tt.orderType <= 1 && margin(probe, s, leverage()) > info.marginFree) {
                return 134;
            }
            return invalidStops(tt.orderType, tt.orderType > 1 ? tt.price : tt.orderType == 0 ? s.bid : s.ask, tt) ? 130 : 0;
        }
        final Trade t = openTrade(tt.ticket);
        if (t == null) {
            return 3;
        }
        final Symbol s = symbol(t.symbol);
        if (action == 71 && s != null && invalidStops(t.type,
                t.type > 1 ? (tt.price > 0 ? tt.price : t.openPrice) : t.type == 0 ? s.bid : s.ask, tt)) {
            return 130;
        }
        if ((action == 68 || action == 69 || action == 70 || action == 74) && tt.volume > t.volume) {
            return 131;
        }
        return 0;
    }

    // stops on the wrong side of the price that closes the position (a pending order's own price)
    private static boolean invalidStops(int type, double price, TradeTransaction tt) {
        final boolean buy = type % 2 == 0;
        return tt.stopLoss > 0 && (buy ? tt.stopLoss >= price : tt.stopLoss <= price)
            || tt.takeProfit > 0 && (buy ? tt.takeProfit <= price : tt.takeProfit >= price);
    }

    boolean transaction(TradeTransaction tt) {
        final int check = check(tt);
        if (contextBusy) {
            return false;
        }
        contextBusy = true;
        // the result (event 2000, arg1 0) carries the transaction type in arg2, as the result screen reads it
        final int type = tt.transactionType;
        final Trade traded = openTrade(tt.ticket);
        final String symbol = traded != null ? traded.symbol : tt.symbol;
        contextTransaction = tt;
        contextState = 143;
        // the server answers on its own thread once the call has returned: the thread starts after the caller's
        // main-thread task, which reads the records as they were before the request
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            publish(2000, 142, 0, tt);
            publish(2000, 143, 0, tt);
            int ticket = 0;
            int retcode = check;
            if (retcode == 0) {
                synchronized (TerminalCore.this) {
                    retcode = requote(tt);
                    ticket = retcode == 0 ? execute(tt) : 0;
                }
                if (ticket < 0) {
                    retcode = -ticket;
                    ticket = 0;
                }
            }
            contextBusy = false;
            contextState = 0;
            try {
                ReflectionHelpers.callStaticMethod(net.syronix.metatrader4.terminal.TerminalTrade.class,
                    "tradeDealsCounter", ClassParameter.from(int.class, retcode));
            } catch (RuntimeException ignored) {
            }
            Journal.add("Trades", "'" + connectedLogin + "': " + (retcode == 0 ? "order #" + ticket + " " : "")
                + "transaction " + type + " " + tt.symbol + " " + tt.volume + (retcode == 0 ? " done" : " failed [" + retcode + "]"));
            if (retcode == 0) {
                saveTradeBase();
                final TradeRecord record = tradeGetAny(ticket);
                // close by reads the two tickets, multiple close by the symbol
                publish(2000, 0, type, type == 73 ? new int[] {tt.ticket, tt.orderStatus} : type == 74 ? mq(symbol)
                    : record != null ? record : tt);
                publish(1000, 0, ticket, null);
                publish(1001, 0, ticket, null);
                publish(1, 3, ticket, null);
            } else {
                publish(2000, retcode, 0, tt);
            }
        }, "TradeContext").start());
        return true;
    }

    // instant execution (64, 68): the price asked for must be within the deviation (points) of the current one,
    // else 138 with the current bid and ask in profit and swap, as the requote dialog reads them
    private int requote(TradeTransaction tt) {
        if (tt.transactionType != 64 && tt.transactionType != 68) {
            return 0;
        }
        final Trade t = tt.transactionType == 68 ? openTrade(tt.ticket) : null;
        final Symbol s = symbol(t != null ? t.symbol : tt.symbol);
        if (s == null || tt.price <= 0) {
            return 0;
        }
        final boolean buy = tt.transactionType == 64 ? tt.orderType == 0 : t != null && t.type == 1;
        final double current = buy ? s.ask : s.bid;
        if (Math.abs(current - tt.price) <= Math.max(tt.requestStatus, 0) * s.point() + s.point() / 2) {
            return 0;
        }
        tt.profit = s.bid;
        tt.swap = s.ask;
        return 138;
    }

    // executes a checked request, returns the ticket, or -retcode
    private int execute(TradeTransaction tt) {
        final long now = System.currentTimeMillis() / 1000;
        final int action = tt.transactionType;
        if (action >= 64 && action <= 67) {
            final Symbol s = symbol(tt.symbol);
            final Trade t = new Trade();
            t.ticket = base.nextTicket++;
            t.symbol = s.name;
            t.type = tt.orderType;
            t.volume = tt.volume;
            t.sl = tt.stopLoss;
            t.tp = tt.takeProfit;
            t.openTime = now;
            t.expiration = tt.expiration;
            t.openPrice = t.type <= 1 && (action != 64 || tt.price <= 0) ? (t.type == 0 ? s.ask : s.bid) : round(tt.price, s.digits);
            t.commission = 0;
            base.open.add(t);
            tt.price = t.openPrice;
            return t.ticket;
        }
        final Trade t = openTrade(tt.ticket);
        if (t == null) {
            return -3;
        }
        final Symbol s = symbol(t.symbol);
        switch (action) {
            case 71:
                if (t.type > 1 && tt.price > 0) {
                    t.openPrice = round(tt.price, s == null ? 5 : s.digits);
                }
                t.sl = tt.stopLoss;
                t.tp = tt.takeProfit;
                t.expiration = tt.expiration;
                return t.ticket;
            case 73: {
                // close by: the opposite position of the symbol (orderStatus carries its ticket)
                final Trade opposite = openTrade(tt.orderStatus);
                if (t.type > 1 || opposite == null || opposite.type > 1 || opposite.type == t.type
                        || !opposite.symbol.equals(t.symbol)) {
                    return -3;
                }
                return closeBy(t, opposite, now);
            }
            case 74: {
                // multiple close by: the symbol's buys and sells net out pairwise, oldest first
                int closedTicket = -3;
                while (t.type <= 1) {
                    Trade buy = null, sell = null;
                    for (Trade o : base.open) {
                        if (o.symbol.equals(t.symbol) && o.type == 0 && buy == null) {
                            buy = o;
                        } else if (o.symbol.equals(t.symbol) && o.type == 1 && sell == null) {
                            sell = o;
                        }
                    }
                    if (buy == null || sell == null) {
                        break;
                    }
                    closedTicket = closeBy(buy, sell, now);
                }
                return closedTicket;
            }
            case 72:
                if (t.type <= 1) {
                    return -3;
                }
                base.open.remove(t);
                t.closeTime = now;
                t.closePrice = s == null ? t.openPrice : s.bid;
                t.comment = "cancelled";
                t.profit = 0;
                base.history.add(t);
                return t.ticket;
            default:
                if (t.type > 1) {
                    return -3;
                }
                final int volume = tt.volume > 0 ? Math.min(tt.volume, t.volume) : t.volume;
                final Trade closed = new Trade();
                closed.ticket = t.ticket;
                closed.symbol = t.symbol;
                closed.type = t.type;
                closed.volume = volume;
                closed.openPrice = t.openPrice;
                closed.openTime = t.openTime;
                closed.sl = t.sl;
                closed.tp = t.tp;
                closed.closeTime = now;
                closed.closePrice = s == null ? t.openPrice : (t.type == 0 ? s.bid : s.ask);
                closed.profit = profit(closed, s);
                base.balance = round(base.balance + closed.profit, 2);
                base.history.add(closed);
                if (volume >= t.volume) {
                    base.open.remove(t);
                    tradeRecords.remove(t.ticket);
                } else {
                    t.volume -= volume;
                    closed.ticket = base.nextTicket++;
                    closed.comment = "partial close #" + t.ticket;
                }
                // close by: the opposite position (orderStatus carries its ticket) goes too
                final Trade opposite = action == 69 && tt.orderStatus != t.ticket ? openTrade(tt.orderStatus) : null;
                if (opposite != null && opposite.type <= 1 && opposite.type != t.type) {
                    base.open.remove(opposite);
                    tradeRecords.remove(opposite.ticket);
                    opposite.closeTime = now;
                    opposite.closePrice = closed.closePrice;
                    opposite.profit = profit(opposite, s);
                    opposite.comment = "close by #" + t.ticket;
                    base.balance = round(base.balance + opposite.profit, 2);
                    base.history.add(opposite);
                }
                return closed.ticket;
        }
    }

    // close by: the smaller volume closes on both sides, a at b's open price and b at its own, so
    // the pair books the gap between the two open prices; the larger one keeps the rest open
    private int closeBy(Trade a, Trade b, long now) {
        final int volume = Math.min(a.volume, b.volume);
        final Trade closed = closePart(a, volume, b.openPrice, now, "close by #" + b.ticket);
        closePart(b, volume, b.openPrice, now, "close by #" + a.ticket);
        return closed.ticket;
    }

    private Trade closePart(Trade t, int volume, double price, long now, String comment) {
        final Symbol s = symbol(t.symbol);
        Trade closed = t;
        if (volume >= t.volume) {
            base.open.remove(t);
            tradeRecords.remove(t.ticket);
        } else {
            closed = new Trade();
            closed.ticket = base.nextTicket++;
            closed.symbol = t.symbol;
            closed.type = t.type;
            closed.volume = volume;
            closed.openPrice = t.openPrice;
            closed.openTime = t.openTime;
            t.volume -= volume;
        }
        closed.closeTime = now;
        closed.closePrice = price;
        closed.comment = comment;
        final double lots = volume / 100.0;
        double p = (t.type == 0 ? price - t.openPrice : t.openPrice - price) * (s == null ? 0 : s.contract) * lots;
        if (s != null && "USD".equals(s.base) && !"USD".equals(s.profit)) {
            p = p / price;
        }
        closed.profit = round(p, 2);
        base.balance = round(base.balance + closed.profit, 2);
        base.history.add(closed);
        return closed;
    }

    // pending orders triggered by price, stops and takes
    private void checkPending() {
        boolean changed = false;
        final long now = System.currentTimeMillis() / 1000;
        for (Trade t : new ArrayList<>(base.open)) {
            final Symbol s = symbol(t.symbol);
            if (s == null) {
                continue;
            }
            if (t.type > 1) {
                final boolean hit;
                switch (t.type) {
                    case 2: hit = s.ask <= t.openPrice; break;
                    case 3: hit = s.bid >= t.openPrice; break;
                    case 4: hit = s.ask >= t.openPrice; break;
                    default: hit = s.bid <= t.openPrice; break;
                }
                if (t.expiration > 0 && t.expiration < now) {
                    base.open.remove(t);
                    t.closeTime = now;
                    t.comment = "expired";
                    base.history.add(t);
                    changed = true;
                } else if (hit) {
                    t.type = t.type % 2;
                    t.openTime = now;
                    changed = true;
                }
                continue;
            }
            final double close = t.type == 0 ? s.bid : s.ask;
            final boolean stop = t.sl > 0 && (t.type == 0 ? close <= t.sl : close >= t.sl);
            final boolean take = t.tp > 0 && (t.type == 0 ? close >= t.tp : close <= t.tp);
            if (stop || take) {
                base.open.remove(t);
                tradeRecords.remove(t.ticket);
                t.closeTime = now;
                t.closePrice = close;
                t.profit = profit(t, s);
                t.comment = stop ? "[sl]" : "[tp]";
                base.balance = round(base.balance + t.profit, 2);
                base.history.add(t);
                changed = true;
            }
        }
        if (changed) {
            publish(1000, 0, (int) now, null);
            publish(1001, 0, (int) now, null);
        }
    }

    synchronized TradeRecord tradeGetAny(int ticket) {
        final Trade t = openTrade(ticket);
        if (t != null) {
            return tradeRecord(t, true);
        }
        if (base != null) {
            for (Trade h : base.history) {
                if (h.ticket == ticket) {
                    return tradeRecord(h, false);
                }
            }
        }
        return null;
    }

    synchronized List<Trade> sortedOpen() {
        final List<Trade> list = base == null ? new ArrayList<>() : new ArrayList<>(base.open);
        Comparator<Trade> c;
        switch (tradeSortMode) {
            case 1: c = Comparator.comparing(t -> t.symbol); break;
            case 2: c = Comparator.comparingInt(t -> t.type); break;
            case 3: c = Comparator.comparingDouble(t -> t.profit); break;
            default: c = Comparator.comparingLong(t -> t.openTime); break;
        }
        list.sort(tradeSortAsc ? c : c.reversed());
        return list;
    }

    synchronized List<Trade> historyList() {
        final List<Trade> list = new ArrayList<>();
        if (base == null) {
            return list;
        }
        for (Trade t : base.history) {
            if (t.closeTime < periodFrom || t.closeTime > periodTo) {
                continue;
            }
            if (historyFilter != null && !historyFilter.isEmpty() && !historyFilter.equalsIgnoreCase(t.symbol)) {
                continue;
            }
            list.add(t);
        }
        Comparator<Trade> c;
        switch (historySortMode) {
            case 1: c = Comparator.comparing(t -> t.symbol); break;
            case 2: c = Comparator.comparingDouble(t -> t.profit); break;
            default: c = Comparator.comparingLong(t -> t.closeTime); break;
        }
        list.sort(historySortAsc ? c : c.reversed());
        return list;
    }

    synchronized void fillHistoryInfo(HistoryInfoRecord info) {
        info.digits = 2;
        info.profit = info.credit = info.deposit = info.withdrawal = 0;
        for (Trade t : historyList()) {
            if (t.type == 6) {
                if (t.profit >= 0) {
                    info.deposit += t.profit;
                } else {
                    info.withdrawal += t.profit;
                }
            } else if (t.type == 7) {
                info.credit += t.profit;
            } else {
                info.profit += t.profit + t.swap + t.commission;
            }
        }
        info.balance = base == null ? 0 : base.balance;
    }

    synchronized void setPeriod(int tag) {
        historyPeriod = tag;
        final long now = System.currentTimeMillis() / 1000;
        final long day = 86400;
        switch (tag) {
            case 1: periodFrom = now - now % day; break;
            case 2: periodFrom = now - 7 * day; break;
            case 3: periodFrom = now - 30 * day; break;
            case 4: periodFrom = now - 90 * day; break;
            default: periodFrom = 0; break;
        }
        periodTo = Long.MAX_VALUE;
    }

    synchronized void fillProfit(SelectedInfo info, String symbol) {
        info.valid = base != null;
        info.profit = 0;
        info.positions = 0;
        info.orders = 0;
        if (base == null) {
            return;
        }
        for (Trade t : base.open) {
            if (t.symbol.equalsIgnoreCase(symbol)) {
                if (t.type <= 1) {
                    info.positions++;
                    info.profit += t.profit;
                } else {
                    info.orders++;
                }
            }
        }
    }

    //--- mail
    synchronized List<Mail> mail() {
        final List<Mail> list = base == null ? new ArrayList<>() : new ArrayList<>(base.mail);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    static MailMessage mailMessage(Mail m) {
        return new MailMessage(m.id, m.from, m.subject, m.time, m.body, m.fromId, m.toId, m.read);
    }

    synchronized Mail mailById(long id) {
        if (base != null) {
            for (Mail m : base.mail) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    synchronized boolean mailSend(long to, String subject, String body) {
        if (base == null || state != 3 || subject == null || subject.isEmpty()) {
            return false;
        }
        final Mail m = new Mail();
        long id = 1;
        for (Mail x : base.mail) {
            id = Math.max(id, x.id + 1);
        }
        m.id = id;
        m.time = System.currentTimeMillis() / 1000;
        final Server s = servers.get(connectedServer);
        m.from = String.valueOf(connectedLogin);
        m.subject = subject;
        m.body = body == null ? "" : body;
        m.fromId = connectedLogin;
        m.toId = to;
        m.read = true;
        base.mail.add(m);
        // the server answers to every message with a receipt
        final Mail r = new Mail();
        r.id = id + 1;
        r.time = m.time;
        r.from = s == null ? connectedServer : s.company;
        r.subject = "Re: " + subject;
        r.body = "Your message \"" + subject + "\" was received by " + r.from + ".";
        r.fromId = to;
        r.toId = connectedLogin;
        base.mail.add(r);
        saveTradeBase();
        publish(11, 0, (int) id, null);
        return true;
    }

    MailAddress[] addresses() {
        final Server s = servers.get(connectedServer);
        if (s == null) {
            return new MailAddress[0];
        }
        return new MailAddress[] {new MailAddress(1, "Support " + s.company), new MailAddress(2, "Dealing desk " + s.company)};
    }

    //--- news: the server broadcasts the headlines of its data file standin/news.json once connected, unless the
    //    terminal's setting "News.LoadEnabled" is off (the library reads it from the app's preferences)
    boolean newsLoaded;
    //    the reader's choice made with newsSetCategories: favourites only, or the categories it hides
    boolean newsFavoritesOnly;
    final java.util.Set<String> newsHidden = new java.util.HashSet<>();

    synchronized List<News> news() {
        if (state == 3 && !newsLoaded && net.syronix.metatrader4.tools.Settings.isNewsEnabled()) {
            newsLoaded = true;
            final long now = System.currentTimeMillis() / 1000;
            try (java.io.InputStream in = TerminalCore.class.getResourceAsStream("/standin/news.json")) {
                final org.json.JSONArray items = new org.json.JSONArray(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    final org.json.JSONObject item = items.getJSONObject(i);
                    final News n = new News();
                    n.id = news.size() + 1;
                    n.time = now - item.optLong("minutesAgo") * 60;
                    n.title = item.getString("source");
                    n.text = item.getString("headline");
                    n.body = item.getString("body");
                    n.category = item.getInt("category");
                    news.add(n);
                }
            } catch (java.io.IOException | org.json.JSONException | NullPointerException e) {
                throw new IllegalStateException("stand-in data file standin/news.json: " + e, e);
            }
        }
        return news;
    }

    synchronized News newsById(long id) {
        for (News n : news) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }
}
