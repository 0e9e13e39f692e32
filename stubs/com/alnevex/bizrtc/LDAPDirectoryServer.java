/*
 * Stand-in for the company's LDAP directory server. It runs UnboundID's in-memory directory
 * server on 127.0.0.1, loaded from the LDIF file it is given (stubs/company-directory.ldif); the
 * first entry of the file is the directory's base. Like a company directory, it answers searches
 * only after a bind. Point the account at it: slot 136 = "127.0.0.1:" + getPort().
 * From a shell: java -cp <classes and the SDK jar> com.alnevex.bizrtc.LDAPDirectoryServer <ldif> [port]
 */
package com.alnevex.bizrtc;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.util.ArrayList;

public class LDAPDirectoryServer
{
    private final InMemoryDirectoryServer server_;

    public LDAPDirectoryServer(String ldifPath, int port) throws Exception
    {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        LDIFReader reader = new LDIFReader(ldifPath);
        try
        {
            for (Entry e = reader.readEntry(); e != null; e = reader.readEntry())
            {
                entries.add(e);
            }
        }
        finally
        {
            reader.close();
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(entries.get(0).getDN());
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH, OperationType.COMPARE);
        server_ = new InMemoryDirectoryServer(config);
        server_.addEntries(entries);
        server_.startListening();
    }

    public int getPort()
    {
        return server_.getListenPort();
    }

    public void stop()
    {
        server_.shutDown(true);
    }

    public static void main(String[] args) throws Exception
    {
        LDAPDirectoryServer server = new LDAPDirectoryServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("LDAP directory on 127.0.0.1:" + server.getPort());
    }
}
