package net.syronix.metatrader4.types;

/*
   Trade history summary of selected period, filled by terminal core
*/

public class HistoryInfoRecord {
    /**
     * Left at zero until the core fills it; an instance is filled in place.
     */
    public double profit;
    public double credit;
    public double deposit;
    public double withdrawal;
    public double balance;
    public int    digits;
}
