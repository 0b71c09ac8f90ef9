/*
 * Keeps a native server base and feeds it from Java-side descriptors: addServerInfo and
 * updateServerInfo flatten an ItemDescriptor into arrays before calling the native addServer or
 * updateServer. initServers must succeed before the base is usable, since it opens the servers.dat
 * file in the internal directory and seeds it with the names from ServerList. shutdownServers
 * saves and closes that base. Lookups, filtering and label info are answered natively, with
 * filterServers normalising the query text first.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.network.BrokerInfo;
import net.syronix.metatrader4.types.ServerLabelInfo;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.CrashPaths;
import unnamed.IntListParser;
import unnamed.ItemDescriptor;
import unnamed.ScreenNavigator;
import unnamed.ServerList;
import unnamed.StringListParser;

/*
   Description of the servers native module
*/

public abstract class TerminalServers
   extends TerminalNetwork {
   // event listener
   private final ScreenNavigator eventListener = new ScreenNavigator() {
      // Ignores all three arguments, so every notification on the subscribed event reloads labels
      // through ApiManager.loadLabels(true, false).
      @Override
      public void navigateTo(final int i_type, final int i_id, final Object i_object) {
         // update labels
         ApiManager.loadLabels(true, false);
      }
   };

   // constructor
   protected TerminalServers(final Context i_context) {
      super(i_context);
   }

   // restore original name of server
   public static String unescapeName(final String i_server) {
      // Both '+' and '_' become spaces, e.g. "Demo+Server_1" gives "Demo Server 1"; a null name
      // throws NullPointerException.
      return i_server.replace('+', ' ').replace('_', ' ');
   }

   public static List<String> unescapeNames(List<String> i_servers) {
      // Null input yields null rather than an empty list; otherwise a new LinkedList is built and
      // the input list is left unchanged.
      if (i_servers == null) {
         return null;
      }

      final List<String> list = new LinkedList<>();

      for (String server : i_servers) {
         list.add(unescapeName(server));
      }

      return list;
   }

   //--- internal API
   public void shutdownServers(final Context i_context) {
      // save data
      serversBaseShutdown();
   }

   // update server info
   public boolean updateServerInfo(final String i_currency, final String i_mail, final String i_url, final ItemDescriptor i_server) {
      // configure
      final String[] configuration = i_server.getItems().toArray(new String[0]);
      // The descriptor's icon-URL field is parsed as an integer list into the countries array, and
      // its subtitle as a string list into papers.
      final int[] countries = new IntListParser().parseIntArray(i_server.getIconUrl());
      final String[] papers = new StringListParser().parseStringArray(i_server.getSubtitle());

      return updateServer(i_currency, i_mail, i_url, i_server.getName(),
         i_server.getCount(), i_server.getVersion(), configuration, countries, papers);
   }

   // add broker server
   public boolean addBrokerServer(final BrokerInfo i_broker) {
      // Rejects a null broker or a null or empty server list without touching the native base.
      if (i_broker == null || i_broker.getServers() == null || i_broker.getServers().isEmpty()) {
         return false;
      }

      // Only the first server of the broker is registered; any others are ignored.
      final ItemDescriptor server = i_broker.getServers().get(0);
      if (server == null) {
         return false;
      }

      return addServerInfo(i_broker.getCompany(), i_broker.website, i_broker.logoHash, server);
   }

   // add server info
   public boolean addServerInfo(final String i_currency, final String i_mail, final String i_website, final ItemDescriptor i_server) {
      // configure
      final String[] configuration = i_server.getItems().toArray(new String[0]);
      final int[] countries = new IntListParser().parseIntArray(i_server.getIconUrl());
      final String[] papers = new StringListParser().parseStringArray(i_server.getSubtitle());

      return addServer(i_currency, i_mail, i_website, i_server.getName(),
         i_server.getCount(), i_server.getVersion(), configuration, countries, papers);
   }

   // inititialize servers
   public boolean initServers(final Context i_context) {
      // check that application is loaded
      if (!MT4Application.isLoaded()) {
         // Fails before subscribing the label listener when the application is not loaded.
         return false;
      }

      // update listener
      subscribe((short) 101, eventListener);
      // path to file with servers
      final StringBuilder serversDataPath = CrashPaths.getInternalDir(i_context);
      // Without an internal directory there is no servers.dat path, so initialisation reports
      // failure.
      if (serversDataPath == null) {
         return false;
      }

      serversDataPath.append("servers.dat");

      // initialize server base
      return serversBaseInitialize(serversDataPath.toString(), ServerList.getServerNames()) != -1;
   }

   // filter servers by specified name
   public final boolean filterServers(final String i_server, final List<ServerRecord> i_servers, final boolean i_sort) {
      // filter servers
      if (i_server == null) {
         // A null name filters with two empty strings.
         return serversFilter("", "", i_servers, i_sort);
      }

      // strip string encoding symbols
      final String virtualName = i_server
         .replace("-", "").replace("_", " ").replaceAll("[^\\w ]", "").replaceAll("[ ]{2,}", " ");

      // For "Demo-Server_1.x" the virtual name drops '-' ("DemoServer_1.x"), turns '_' into a
      // space ("DemoServer 1.x"), strips other non-word characters ("DemoServer 1x") and collapses
      // repeated spaces, while the display name becomes "Demo-Server 1.x".
      return serversFilter(unescapeName(i_server), virtualName, i_servers, i_sort);
   }

   public static native ServerRecord get(final byte[] i_records);

   public final native boolean serversFilter(final String i_server, final String i_virtual_name, final List<ServerRecord> i_servers, final boolean i_sort);

   public final native int filteredCount();

   public final native ServerRecord filteredAt(final int i_pos);

   public final native void serversPreferential(final List<String> i_servers);

   public final native boolean serversGet(final List<ServerRecord> i_servers);

   public final native ServerRecord serversGet(final String i_server);

   public final native ServerRecord serversFind(final String i_server);

   public final native ServerRecord seversGetForAccount(final long i_login);

   public native byte[] getServerHash(final String i_server);

   //--- native section
   // add server info
   private native boolean addServer(String i_currency, String i_mail, String i_website, String i_server,
                                    int i_symbols, int i_types, String[] i_configuration, int[] i_countries, String[] i_papers);

   // update server info
   private native boolean updateServer(String i_currency, String i_mail, String i_website, String i_server,
                                       int i_symbols, int i_types, String[] i_configuration, int[] i_countries, String[] i_papers);

   // initialize server base
   private native int serversBaseInitialize(final String i_path, final List<String> i_servers);

   /**
    * Takes the byte hash that getServerHash returns for a server name.
    */
   public final native ServerLabelInfo serversGetLabelInfo(final byte[] i_server_hash);

   // save data and shutdown server base
   private native void serversBaseShutdown();
}
