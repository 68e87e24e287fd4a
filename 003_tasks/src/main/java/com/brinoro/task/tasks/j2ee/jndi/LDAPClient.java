package com.brinoro.task.tasks.j2ee.jndi;

import com.ideit.lang.ArgCheck;
import com.brinoro.task.api.Cleanable;
import com.brinoro.task.api.TaskLog;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Wraps one LdapContext per instance; at most one connection is open at a time, and cleanUp closes
 * it when the runtime cleans up.
 */
public final class LDAPClient implements Cleanable
{
  private String host;
  private String port;
  private boolean useSSL;
  private String baseDN;
  private String userDN;
  private String password;
  private String ldapVersion;
  private String ctxFactory;
  private String url;

  private LdapContext ctx;

  public LDAPClient(String host, String port, boolean useSSL, String baseDN, String userDN, String password, String ldapVersion, String ctxFactory)
  {
    ArgCheck.hasValue(host, "host");
    this.host = host;
    ArgCheck.hasValue(port, "port");
    this.port = port;
    this.useSSL = useSSL;
    // Null optional values become "" so later equals and length checks need no null tests.
    this.baseDN = (baseDN == null) ? "" : baseDN;
    this.userDN = (userDN == null) ? "" : userDN;
    this.password = (password == null) ? "" : password;
    ArgCheck.hasValue(ldapVersion, "ldapVersion");
    this.ldapVersion = ldapVersion;
    ArgCheck.hasValue(ctxFactory, "ctxFactory");
    this.ctxFactory = ctxFactory;
    url = buildURL(); 
  }
  
  public String getURL()
  {
    return url;
  }
  
  /**
   * Example: dn "uid=a,ou=users" with base "ou=system" gives "uid=a,ou=users,ou=system"; an empty
   * dn gives the base alone. The dn must not be null.
   */
  public String getAbsoluteDN(String dn)
  {
    if (dn.length() == 0)
    {
      return baseDN;
    }
    if (baseDN.length() == 0)
    {
      return dn;
    }
    return dn + "," + baseDN;
  }

  /**
   * Connects to Directory Server, using connect properties.
   *
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void connect() throws NamingException
  {
    // A second connect without close would leak the open context, so it is refused.
    if (ctx != null)
    {
      throw new IllegalStateException("already connected");
    }
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
    if (useSSL)
    {
      env.put(Context.SECURITY_PROTOCOL, "ssl");      
    }
    env.put(Context.PROVIDER_URL, url);
    // Simple bind only when both user and password are set; otherwise the connection binds
    // anonymously.
    if (!userDN.equals("") && !password.equals(""))
    {
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, userDN);
      env.put(Context.SECURITY_CREDENTIALS, password);
    }
    // The version is passed as a string property, e.g. "3".
    env.put("java.naming.ldap.version", ldapVersion);
    ctx = new InitialLdapContext(env, null);
  }

  /**
   * Closes connection to Directory Server.
   *
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void close() throws NamingException
  {
    if (ctx != null)
    {
      ctx.close();
      // Clearing ctx allows connect to be called again and makes a repeated close do nothing.
      ctx = null;
    }
  }

  /**
   * Reads attributes for distinguished names.
   *
   * @param dn Distinguished name.
   * @param attrNames List of attribute names to return.
   * @return Attributes.
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public Attributes read(String dn, String[] attrNames) throws NamingException
  {
    // Like the other operations, this needs connect first, since ctx is null until then.
    return ctx.getAttributes(dn, attrNames);
  }

  /**
   * Searches directory for records matching the filter.
   *
   * @param scope Scope of the search. One of SearchControls.OBJECT_SCOPE, SearchControls.ONELEVEL_SCOPE, SearchControls.SUBTREE_SCOPE.
   * @param countLimit Maximum number of records to return.
   * @param timeLimit Maximum time limit in milliseconds.
   * @param searchBase The root of hierarchy to search from. Use empty String ("") to search from root.
   * @param filter The search filter.
   * @param attrNames List of attributes to return (can be <code>null</code> for all).
   * @param derefLinks Flag indicating if links should be derefferenced.
   * @return A NamingEnumeration of entries which match the filter.
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public NamingEnumeration search(int scope, long countLimit, int timeLimit, String searchBase, String filter,
    String[] attrNames, boolean derefLinks) throws NamingException
  {
    SearchControls searchCtrl = new SearchControls(scope, countLimit, timeLimit, attrNames, false, derefLinks);
    // The caller owns the returned enumeration and must close it.
    return ctx.search(searchBase, filter, searchCtrl);
  }

  /**
   * Adds a directory entry specified by LDIF.
   *
   * @param ldif LDIF Record to add in Lightweight Directory Interchange Format.
   * @param rebind Flag indicating if entry should replace existing entry.
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void add(String ldif, boolean rebind) throws NamingException
  {
    LDIFParser ldifParser = new LDIFParser(ldif);
    Attributes attrs = ldifParser.parseForAdd();
    String dn = ldifParser.getDN();
    // rebind replaces an existing entry with the same dn; bind fails if the entry exists.
    if (rebind)
    {
      ctx.rebind(dn, null, attrs);
    }
    else
    {
      ctx.bind(dn, null, attrs);
    }
  }

  /**
   * Renames a directory entry.
   *
   * @param oldDN The old distinguished name of the entry.
   * @param newDN The new distinguished name of the entry.
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void rename(String oldDN, String newDN) throws NamingException
  {
    ctx.rename(oldDN, newDN);
  }

  /**
   * Deletes directory record by distinguished name.
   *
   * @param dn Distinguished name to delete. Can be a full dn or a dn relative to baseDN (baseDN must be set up for context).
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void delete(String dn) throws NamingException
  {
    ctx.unbind(dn);
  }

  /**
   * Modifes a directory record specified by LDIF.
   *
   * @param modifyLdif Modify LDIF record to change in Lightweight Directory Interchange Format.
   * @throws NamingException Thrown when LDAP operation fails.
   */
  public void modify(String modifyLdif) throws NamingException
  {
    LDIFParser ldifParser = new LDIFParser(modifyLdif);
    ModificationItem[] mods = ldifParser.parseForModify();
    String dn = ldifParser.getDN();
    ctx.modifyAttributes(dn, mods);
  }

  private String buildURL()
  {
    StringBuffer sb = new StringBuffer("ldap://");
    sb.append(host).append(':').append(port);
    if(!baseDN.equals(""))
    {
      sb.append('/').append(baseDN);
    }
    return sb.toString();
  }

  public void cleanUp(TaskLog log)
  {
    try
    {
      if(ctx != null)
      {
        // The message is built before close because close sets ctx to null.
        String msg = ctx + " closed";
        close();
        log.log(msg);
      }
    }
    catch(NamingException e)
    {
      // Close failures are logged rather than thrown so cleanup continues.
      log.log(TaskLog.LOG_ERROR, e.getMessage(), e);
    }
  }  

  /**
   * Manual round trip of add, rename, modify, read, search and delete against a local server.
   */
  public static void main(String[] args) throws Throwable
  {
    LDAPClient lc = new LDAPClient("localhost", "10389", false, "ou=system", "uid=admin,ou=system", "secret", "3",
      "com.sun.jndi.ldap.LdapCtxFactory");
    lc.connect();
    String addRecord = "# this is a comment\n" +
      "dn: uid=agreen,ou=users\n" +
      "objectClass: inetOrgPerson\n" +
      "sn: Green\n" +
      "# more comments...\n" +
      "cn: Adolf Green\n" +
      "title: Sir";

    lc.add(addRecord, true);

    lc.rename("uid=agreen,ou=users", "uid=tmp-green,ou=users");
    lc.rename("uid=tmp-green,ou=users", "uid=agreen,ou=users");

    String modifyRecord = "# more comments...\n" +
      "dn: uid=agreen,ou=users\n" +
      "# more comments...\n" +
      "changetype: modify\n" +
      "replace: cn\n" +
      "cn: Alan Greenspan\n" +
      "# more comments...\n" +
      "-\n" +
      "add: description\n" +
      "# more comments...\n" +
      "description: Basic User..\n" +
      "-\n" +
      "# more comments...\n" +
      "delete: title";

    lc.modify(modifyRecord);
    StringBuffer buf = new StringBuffer();
    Attributes attrs = lc.read("uid=agreen,ou=users", null);
    LDAPUtils.printAttrs(buf, attrs);
    System.out.println(buf);

    // Passes add-format LDIF to modify.
    lc.modify(addRecord);

    buf.setLength(0);
    NamingEnumeration namingEnum = lc.search(SearchControls.SUBTREE_SCOPE, 1000, 5000, "", "(uid=*)", new String[]{"cn", "objectClass"}, false);
    LDAPUtils.printNamingEnumeration(buf, namingEnum);
    namingEnum.close();
    System.out.println(buf);

    lc.delete("uid=agreen,ou=users");

    lc.close();
  }
}
