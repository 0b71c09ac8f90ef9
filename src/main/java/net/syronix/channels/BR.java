package net.syronix.channels;

/**
 * Ids of the bindable variables of this module's layouts, as the data binding compiler numbers them:
 * _all for a whole-object change, then the variables in name order.
 */
public class BR {
  public static final int _all = 0;

  /**
   * The only bindable variable here, so it takes the first id after _all.
   */
  public static final int vm = 1;
}
