package unnamed;

/**
 * The parameters of a start link (e.g. "...://chart/EURUSD/H1?login=...&server=..."): the account
 * to connect (login -1 when none is given, 0 once it is settled that none is to be connected), its
 * password and server, the window to open ("chart", "trade", "marketwatch", or "order" for a trade
 * link naming symbols), the symbol and period from the path, and the symbols to add to the Market
 * Watch from the "symbols" query.
 */
public class FirstRunInfo {
    /**
     * Not final: it is set to 0 once it is settled that no account is to be connected.
     */
    public long login;
    public final String password;
    public final String server;
    /**
     * Not final, unlike the path and query fields, so it can be changed after parsing.
     */
    public String window;
    public final String symbol;
    public final String period;
    public final String symbols;

    public FirstRunInfo(long login, String password, String server, String window, String symbol,
                        String period, String symbols) {
        this.login = login;
        this.password = password;
        this.server = server;
        this.window = window;
        this.symbol = symbol;
        this.period = period;
        this.symbols = symbols;
    }
}
