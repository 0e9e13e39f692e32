package com.alnevex.bizrtc.gui.ldap;

import com.bizrtc.swig.RTCLogger;
import com.alnevex.bizrtc.fms.R;
import com.alnevex.bizrtc.gui.Account;
import com.alnevex.bizrtc.gui.BizRTCContextProvider;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * The account's LDAP directory, with the settings the provisioning receivers store: slot 136
 * server "host[:port]" (143 the host when 136 is empty), 137/138 bind user and password, 139 SSL,
 * 140 search base, 141 scope (0 base, 1 one level, 2 subtree), 142 attributes to read (comma
 * separated, all when empty), 144 filter, 145 the string in the filter that the search text
 * replaces, 146 name attributes ('+' joins several), 147 number attributes (',' separated),
 * 148 e-mail attribute. Holds the contacts of the last search. Calls here block: run them off the
 * main thread.
 */
public class LDAPDirectory
{
    private static final ArrayList<LDAPContact> contacts_ = new ArrayList<LDAPContact>();

    public static synchronized void setContacts(List<LDAPContact> contacts)
    {
        contacts_.clear();
        contacts_.addAll(contacts);
    }

    public static synchronized int getContactSize()
    {
        return contacts_.size();
    }

    /**
     * The contact at the index of the last search, null when there is none.
     */
    public static synchronized LDAPContact getContact(int index)
    {
        return (index < 0 || index >= contacts_.size()) ? null : contacts_.get(index);
    }

    /**
     * A connection to the account's server, bound as slot 137 when it is set.
     */
    public static LDAPConnection connect(Account account) throws LDAPException
    {
        String server = account.getStringValues(136).trim();
        if (server.length() == 0)
        {
            server = account.getStringValues(143).trim();
        }
        boolean ssl = account.getBooleanValues(139);
        int port = ssl ? 636 : 389;
        int colon = server.lastIndexOf(':');
        try
        {
            if (colon > 0)
            {
                port = Integer.parseInt(server.substring(colon + 1).trim());
                server = server.substring(0, colon);
            }
        }
        catch (NumberFormatException e)
        {
            server = "";
        }
        if (server.length() == 0)
        {
            throw new LDAPException(ResultCode.PARAM_ERROR,
                    BizRTCContextProvider.getContext().getString(R.string.LDAP_PARAMETER_INVALID_OR_EMPTY));
        }
        if (RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("LDAP server :: " + server + ":" + port + " ssl :: " + ssl);
        LDAPConnection connection = ssl ? new LDAPConnection(SSLSocketFactory.getDefault(), server, port)
                : new LDAPConnection(server, port);
        String bindUser = account.getStringValues(137);
        if (bindUser.length() > 0)
        {
            try
            {
                connection.bind(bindUser, account.getStringValues(138));
            }
            catch (LDAPException e)
            {
                connection.close();
                throw e;
            }
        }
        return connection;
    }

    /**
     * The filter of slot 144 with slot 145 replaced by the search text (escaped); without a
     * filter, the first name attribute contains the text. An empty text matches every value.
     */
    static String buildFilter(Account account, String text)
    {
        String filter = account.getStringValues(144).trim();
        String replacement = account.getStringValues(145);
        if (filter.length() == 0)
        {
            filter = "(" + value(account, 146, "cn").split("\\+")[0].trim() + "=*%s*)";
            replacement = "%s";
        }
        if (replacement.length() == 0)
        {
            return filter;
        }
        text = (text == null) ? "" : text.trim();
        if (text.length() > 0)
        {
            return filter.replace(replacement, Filter.encodeValue(text));
        }
        return filter.replace(replacement, "*").replaceAll("\\*{2,}", "*");
    }

    /**
     * Searches the directory for the text and returns the contacts found (those a size limit left
     * when the server stops early).
     */
    public static ArrayList<LDAPContact> search(Account account, String text) throws LDAPException
    {
        String filter = buildFilter(account, text);
        SearchScope scope;
        switch (account.getINTValues(141))
        {
            case 0: scope = SearchScope.BASE; break;
            case 1: scope = SearchScope.ONE; break;
            default: scope = SearchScope.SUB; break;
        }
        ArrayList<String> attributes = new ArrayList<String>();
        for (String a : account.getStringValues(142).split(","))
        {
            if (a.trim().length() > 0) attributes.add(a.trim());
        }
        if (RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("LDAP search :: " + account.getStringValues(140) + " " + scope + " " + filter + " " + attributes);
        SearchResult result;
        LDAPConnection connection = connect(account);
        try
        {
            result = connection.search(account.getStringValues(140), scope, filter, attributes.toArray(new String[0]));
        }
        catch (LDAPSearchException e)
        {
            if (!ResultCode.SIZE_LIMIT_EXCEEDED.equals(e.getResultCode())) throw e;
            result = e.getSearchResult();
        }
        finally
        {
            connection.close();
        }
        ArrayList<LDAPContact> contacts = new ArrayList<LDAPContact>();
        for (SearchResultEntry entry : result.getSearchEntries())
        {
            contacts.add(toContact(account, entry));
        }
        if (RTCLogger.getLogger().isLogEnableFor(20000))
            RTCLogger.getLogger().info("LDAP contacts :: " + contacts.size());
        return contacts;
    }

    private static String value(Account account, int slot, String otherwise)
    {
        String value = account.getStringValues(slot).trim();
        return (value.length() > 0) ? value : otherwise;
    }

    private static LDAPContact toContact(Account account, SearchResultEntry entry)
    {
        LDAPContact contact = new LDAPContact();
        contact.setID(entry.getDN());
        String name = "";
        for (String a : value(account, 146, "cn").split("\\+"))
        {
            String value = entry.getAttributeValue(a.trim());
            if (value != null && value.length() > 0)
            {
                name = (name.length() > 0) ? name + " " + value : value;
            }
        }
        contact.setName(name);
        String numbers = "";
        for (String a : value(account, 147, "telephoneNumber").split(","))
        {
            String[] values = entry.getAttributeValues(a.trim());
            for (int i = 0; values != null && i < values.length; i++)
            {
                numbers += ((numbers.length() > 0) ? "," : "") + a.trim() + ":" + values[i];
            }
        }
        contact.setPhoneNumber(numbers);
        String[] mails = entry.getAttributeValues(value(account, 148, "mail"));
        String emails = "";
        for (int i = 0; mails != null && i < mails.length; i++)
        {
            emails += ((emails.length() > 0) ? "," : "") + mails[i];
        }
        contact.setEmailID(emails);
        return contact;
    }

    /**
     * Checks the user's directory credentials: finds the user's entry under the base by uid or cn
     * and binds as it. False when no single entry has that name or the password is wrong.
     */
    public static boolean authenticate(Account account, String user, String password) throws LDAPException
    {
        if (password.length() == 0)
        {
            return false;
        }
        LDAPConnection connection = connect(account);
        try
        {
            Filter filter = Filter.createORFilter(Filter.createEqualityFilter("uid", user), Filter.createEqualityFilter("cn", user));
            SearchResult result = connection.search(account.getStringValues(140), SearchScope.SUB, filter, "1.1");
            if (result.getEntryCount() != 1)
            {
                if (RTCLogger.getLogger().isLogEnableFor(20000))
                    RTCLogger.getLogger().info("LDAP user entries :: " + result.getEntryCount());
                return false;
            }
            connection.bind(result.getSearchEntries().get(0).getDN(), password);
            return true;
        }
        catch (LDAPException e)
        {
            if (ResultCode.INVALID_CREDENTIALS.equals(e.getResultCode())) return false;
            throw e;
        }
        finally
        {
            connection.close();
        }
    }
}
