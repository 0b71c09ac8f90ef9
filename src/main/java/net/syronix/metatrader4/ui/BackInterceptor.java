/*
 * Lets a screen claim a Back press: performBack is called only after canHandleBack returns true.
 */
package net.syronix.metatrader4.ui;

interface BackInterceptor {
    boolean canHandleBack();
    void performBack();
}
