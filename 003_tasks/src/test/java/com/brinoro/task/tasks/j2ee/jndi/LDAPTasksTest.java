/*
 * Runs the LDAP tasks against an UnboundID in-memory server on a system-chosen port. The server
 * starts with the base entry and ou=users, and the tasks then add, read, modify, rename, search
 * and delete an entry. The task DNs are relative to the baseDN given to the connect task; for
 * example, uid=alan,ou=users is checked on the server as uid=alan,ou=users,dc=example,dc=com.
 */
package com.brinoro.task.tasks.j2ee.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinoro.task.tasks.ScenarioRun;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.Test;

/** Connect, add, read, modify, rename, search, delete and disconnect against an in-memory LDAP server. */
public class LDAPTasksTest {

    private static final String P = "com.brinoro.task.tasks.j2ee.jndi.";

    @Test
    public void ldapScenario() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // The connect task binds with these extra credentials.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The entries are added before listening starts, so they exist when the scenario connects.
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=users,dc=example,dc=com", "objectClass: organizationalUnit", "ou: users");
        server.startListening();
        try {
            // The indexes run 0 connect, 1 add, 2 read, 3 modify (replace cn, delete title), 4
            // rename, 5 search, 6 plain LDIF on ou=users, 7 search limited to one result, 8
            // replace mail, 9 read with a blank attribute list, 10 delete. After those come 11, a
            // read of the deleted entry that must fail, and 12, the disconnect.
            ScenarioRun run = new ScenarioRun()
                    .task(P + "LDAPConnectTask", "Host", "127.0.0.1", "Port", String.valueOf(server.getListenPort()),
                            "baseDN", "dc=example,dc=com", "UserDN", "cn=admin", "Password", "secret")
                    .task(P + "LDAPAddTask", "ldif", "dn: uid=agreen,ou=users\nobjectClass: inetOrgPerson\n"
                            + "sn: Green\ncn: Adolf Green\ntitle: Sir")
                    .task(P + "LDAPReadTask", "dn", "uid=agreen,ou=users", "attrs", "cn title")
                    .task(P + "LDAPModifyTask", "ldif", "dn: uid=agreen,ou=users\nchangetype: modify\n"
                            + "replace: cn\ncn: Alan Greenspan\n-\ndelete: title")
                    .task(P + "LDAPRenameTask", "oldDN", "uid=agreen,ou=users", "newDN", "uid=alan,ou=users")
                    .task(P + "LDAPSearchTask", "filter", "(sn=Green)", "attrs", "cn title", "saveResult", "true")
                    .task(P + "LDAPModifyTask", "ldif", "dn: ou=users\ndescription: FIRST\nl: SECOND")
                    .task(P + "LDAPSearchTask", "filter", "(objectClass=*)", "attrs", "ou", "countLimit", "1", "saveResult", "true")
                    .task(P + "LDAPModifyTask", "ldif", "dn: uid=alan,ou=users\nchangetype: modify\n"
                            + "replace: mail\nmail: alan@example.com\nmail: ag@example.com\n-")
                    .task(P + "LDAPReadTask", "dn", "uid=alan,ou=users", "attrs", " ")
                    .task(P + "LDAPDeleteTask", "dn", "uid=alan,ou=users")
                    .task(P + "LDAPReadTask", "dn", "uid=alan,ou=users")
                    .task(P + "LDAPDisconnectTask")
                    .run();
            for (int i = 0; i < 11; i++) {
                assertEquals(ScenarioRun.log(), 1, run.status(i));
            }
            String read = run.result(2).getStringData().toString();
            assertTrue(read, read.contains("cn: Adolf Green") && read.contains("title: Sir"));
            // The search result starts each entry with "# " and its DN. Title is absent because
            // step 3 deleted it.
            assertEquals("# uid=alan,ou=users\ncn: Alan Greenspan\n", run.result(5).getStringData().toString());
            // Plain LDIF replaces every attribute, the first one included.
            assertEquals("FIRST", server.getEntry("ou=users,dc=example,dc=com").getAttributeValue("description"));
            // Max Results below the number of matches ends the results there.
            String limited = run.result(7).getStringData().toString();
            assertTrue(limited, limited.startsWith("# ") && !limited.contains("\n# "));
            // Both values of an explicit replace are kept; a blank attribute list reads all attributes.
            String mails = run.result(9).getStringData().toString();
            assertTrue(mails, mails.contains("mail: alan@example.com\n") && mails.contains("mail: ag@example.com\n")
                    && mails.contains("sn: Green\n"));
            assertNull(server.getEntry("uid=alan,ou=users,dc=example,dc=com"));
            // Reading the deleted entry fails, yet the disconnect after it succeeds.
            assertEquals(3, run.status(11));
            assertEquals(1, run.status(12));
        } finally {
            // true also closes open client connections.
            server.shutDown(true);
        }
    }
}
