/*
 * Callback contract that receives a BrokerInfoFragment through one visit method.
 */
package unnamed;

import net.syronix.metatrader4.ui.accounts.BrokerInfoFragment;

public interface BrokerInfoVisitor {

    void visit(BrokerInfoFragment fragment);

}
