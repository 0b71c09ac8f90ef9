/*
 * Callback contract that receives an OrderSendFragment through one visit method.
 */
package unnamed;

import net.syronix.metatrader4.ui.trade.OrderSendFragment;

public interface OrderSendVisitor {

    void visit(OrderSendFragment fragment);

}
