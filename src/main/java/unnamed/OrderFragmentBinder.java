package unnamed;

import net.syronix.metatrader4.ui.trade.OrderFragment;

/**
 * Injects dependencies into an order fragment.
 */
public interface OrderFragmentBinder {
    void bindOrderFragment(OrderFragment fragment);
}
