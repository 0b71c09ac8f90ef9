package net.syronix.metatrader4.types;

/*
   Trade result of a market watch symbol, filled by terminal core
*/

public class SelectedInfo {
    /**
     * Public mutable fields, so the core can fill one instance in place.
     */
    public boolean valid;
    public double  profit;
    public int     positions;
    public int     orders;
}
