/*
 * Holds a server's geo info together with its list of brokers.
 */
package unnamed;

import java.util.List;

import net.syronix.metatrader4.network.BrokerInfo;

public class BrokerSnapshot {

    public GeoInfo serverInfo;
    public List<BrokerInfo> brokers;
}
