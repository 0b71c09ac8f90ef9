/*
 * Holds one broker as returned by the broker search service. The constructor copies its twelve
 * arguments into final fields in order and computes or checks nothing, so any of them may be null.
 * Eleven fields are public and read directly; the server list is private and reached only through
 * getServers, and company also has a getter.
 */
package net.syronix.metatrader4.network;

import java.util.List;

import unnamed.ItemDescriptor;

/*
   Broker description received from broker search service
*/

public class BrokerInfo {
    public final String  regNumber;
    public final String  company;
    public final String  regAddress;
    public final String  officesLocation;
    public final String  website;
    public final String  genericEmail;
    public final String  abuseEmail;
    public final String  phone;
    public final String  abuseUrl;
    public final boolean limitedAccess;
    public final String  logoHash;
    /**
     * Keeps the same list reference the caller passed, with no copy, so later changes to that list
     * show through getServers.
     */
    private final List<ItemDescriptor> servers;

    public BrokerInfo(final String regNumber, final String company, final String regAddress,
                      final String officesLocation, final String website, final String genericEmail,
                      final String abuseEmail, final String phone, final String abuseUrl,
                      final boolean limitedAccess, final String logoHash, final List<ItemDescriptor> servers) {
        this.regNumber = regNumber;
        this.company = company;
        this.regAddress = regAddress;
        this.officesLocation = officesLocation;
        this.website = website;
        this.genericEmail = genericEmail;
        this.abuseEmail = abuseEmail;
        this.phone = phone;
        this.abuseUrl = abuseUrl;
        this.limitedAccess = limitedAccess;
        this.logoHash = logoHash;
        this.servers = servers;
    }

    public String getCompany() {
        return company;
    }

    public List<ItemDescriptor> getServers() {
        return servers;
    }
}
