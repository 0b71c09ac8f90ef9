package net.syronix.metatrader4.types;

/*
   Trade account summary, filled by terminal core
*/

public class TradeInfoRecord {
    /**
     * Public mutable fields, so the core can fill one instance in place.
     */
    public int    digits;
    public double balance;
    public double credit;
    public double equity;
    public double margin;
    public double marginFree;
    public double marginLevel;
    public double profit;
}
