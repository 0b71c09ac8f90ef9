/*
 * Turns an incoming url-scheme Uri into start-up parameters and then into navigation. handleUri
 * reads the host as the target window, the path segments as symbol and period, and the login,
 * password, server and symbols query values. It journals them with the password masked and builds
 * a FirstRunInfo. Only if the terminal-side handleParams accepts that object does handleRequest
 * pass symbols and period to navigate. navigate maps the window name to a PageController page or
 * to a new order through ChartsSource; findAccount is a separate lookup by server and login.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.NavOptions;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;

public class UrlSchemeHandler {

    private final PageController navigator;
    private final ChartsSource symbolOpener;

    public UrlSchemeHandler(PageController navigator, ChartsSource symbolOpener) {
        this.navigator = navigator;
        this.symbolOpener = symbolOpener;
    }

    /**
     * Makes two passes over the terminal's accounts on the given server. The first returns an
     * exact login match or, when login is -1, the preferred account; the second, when login is -1,
     * falls back to the first account on that server. With login -1 and accounts A and B, only B
     * preferred, B is returned; with neither preferred, A is returned.
     */
    public static AccountRecord findAccount(TerminalInstance terminal, String server, long login) {
        if (terminal == null || server == null)
            return null;

        List<AccountRecord> account = new ArrayList<>();
        terminal.accountsGet(account);

        for (int i = 0; i < account.size(); i++) {
            AccountRecord accountRecord = account.get(i);
            if (accountRecord == null)
                continue;
            if (accountRecord.server == null || !accountRecord.server.equals(server))
                continue;
            if (login == -1 && accountRecord.preferred || accountRecord.login == login)
                return accountRecord;
        }

        for (int i = 0; i < account.size(); i++) {
            AccountRecord accountRecord = account.get(i);
            if (accountRecord == null)
                continue;
            if (accountRecord.server == null || !accountRecord.server.equals(server))
                continue;
            if (login == -1 || accountRecord.login == login)
                return accountRecord;
        }

        return null;
    }

    public void handleRequest(FirstRunInfo firstRun) {
        boolean isTabletModeNeeded = DisplayUtils.isTablet();
        Bundle args = new Bundle();
        if (firstRun.symbols != null)
            args.putString("symbols", firstRun.symbols);
        if (firstRun.period != null)
            args.putString("period", firstRun.period);

        // On a tablet the trade page is requested first, and navigation to the requested window
        // then follows.
        if (isTabletModeNeeded) {
            navigate("trade", args);
        }
        // A trade window with symbols becomes an order request, so navigate tries to open a new
        // order for them.
        if ("trade".equals(firstRun.window) && !TextUtils.isEmpty(firstRun.symbols)) {
            firstRun.window = "order";
        }
        navigate(firstRun.window, args);
    }

    public void handleUri(Uri uri) {
        if (uri == null)
            return;

        String partOne = null;
        String partTwo = null;
        final List<String> path = uri.getPathSegments();
        final String host = uri.getHost();
        if (host != null) {
            switch (host) {
                case "chart":
                    if (path.size() > 0)
                        partOne = path.get(0);
                    if (path.size() > 1)
                        partTwo = path.get(1);
                    break;
                case "trade":
                case "marketwatch":
                    if (path.size() > 0)
                        partOne = path.get(0);
                    break;
            }
        }
        // Only the chart host fills the second segment, which is upper-cased, so chart/eurusd/h1
        // gives period H1.
        if (partTwo != null)
            partTwo = partTwo.toUpperCase();

        String symbols = uri.getQueryParameter("symbols");
        String loginQuery = uri.getQueryParameter("login");
        String passwordQuery = uri.getQueryParameter("password");
        String serverQuery = uri.getQueryParameter("server");

        // -1 means no login. A missing or non-numeric value leaves it at -1, and the journal then
        // omits the login.
        long login = -1;
        if (loginQuery != null) {
            try {
                login = Long.parseLong(loginQuery);
            } catch (NumberFormatException ignored) {
            }
        }

        String message = "starting through url-scheme";
        if (login != -1)
            message += ", login=" + loginQuery;
        if (!TextUtils.isEmpty(passwordQuery))
            message += ", password=***";
        if (serverQuery != null)
            message += ", server=" + serverQuery;
        if (host != null)
            message += ", window=" + host;
        if (partOne != null)
            message += ", symbols=" + partOne;
        if (partTwo != null)
            message += ", period=" + partTwo;
        Journal.add("UrlScheme", "%1s", message);

        FirstRunInfo firstRun = new FirstRunInfo(login, passwordQuery, serverQuery, host, partOne, partTwo, symbols);
        if (net.syronix.metatrader4.terminal.UrlSchemeHandler.handleParams(firstRun, true)) {
            handleRequest(firstRun);
        }
    }

    public void navigate(String target, Bundle arguments) {

        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(0, true)
                .build();

        int fragment;
        TerminalSelected terminalSelected = TerminalInstance.getInstance();
        int container = R.id.content;

        // Without a target or a selected terminal, the quotes page is shown.
        if (target == null || terminalSelected == null) {
            navigator.requestPage(container, R.id.nav_quotes, arguments, navOptions);
            return;
        }

        boolean isTablet = DisplayUtils.isTablet();

        switch (target) {
            case "trade":
                fragment = 2;
                break;
            case "order":
                fragment = 1;
                break;
            case "chart":
                fragment = 0;
                break;
            default:
                fragment = -1;
        }

        // On a tablet only the chart command goes to the right-hand container; the other pages
        // still use the main content.
        if (isTablet) {
            navigator.isActive();
            container = R.id.content_right;
        }

        switch (fragment) {
            case 2:
                navigator.requestPage(R.id.content, R.id.nav_trade, arguments, navOptions);
                break;
            case 1:
                final String symbols = arguments == null ? null : arguments.getString("symbols");
                final MQString tradableSymbols = new MQString();
                if (symbols != null)
                    tradableSymbols.addString(symbols);
                // If the selected account cannot trade these symbols, the trade page opens instead
                // of a new order. The MQString is released afterwards on both paths.
                if (!terminalSelected.selectedIsTradable(tradableSymbols))    // no access to trade
                    navigator.requestPage(R.id.content, R.id.nav_trade, arguments, navOptions);
                else
                    symbolOpener.newOrder(symbols);
                tradableSymbols.release();
                break;
            case 0:
                navigator.sendCommand(container, R.id.nav_chart, arguments);
                break;
            default:
                navigator.requestPage(R.id.content, R.id.nav_quotes, arguments, navOptions);
                break;
        }
    }
}
