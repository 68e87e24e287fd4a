/*
 * Builds a Swing form for the HTTP init task's parameters and moves values between that form and
 * TaskParameter objects. initComponents creates and lays out the widgets through the base class;
 * initTaskParameter copies each named parameter into its widget, and applyTaskParameter writes
 * widget values back, both by comparing the parameter name. Nested widget classes convert between
 * stored and displayed forms: "Any" versus an empty host, "None" versus -1 bandwidth, radio
 * buttons versus the http10 flag, and check boxes versus a comma list of SSL protocol names. The
 * proxy and URL rewriting check boxes call checkComponentState so that dependent fields are
 * enabled only while their box is checked.
 */
package com.brinoro.task.tasks.newhttp;

import com.brinoro.task.model.TaskParameter;
import com.brinoro.task.model.gui.objectprops.AbstractTaskCustomParameterEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import se.pureit.swing.util.PureSwingUtil;

public class HttpInitTaskParameterEditor extends AbstractTaskCustomParameterEditor {
    /* ************************************************************
     * Private Members
     * ************************************************************
     */

    private HostField localHostField;
    /**
     * Text field plus a "Choose..." button that fills in a preset header value.
     */
    private UserAgentField userAgentField;

    private JTextField contentTypesField;

    private BandwidthField bandwidthField;
    private VersionField versionField;

    /**
     * Not a stored parameter: its state is derived from whether ProxyHost is empty, and it decides
     * what applyTaskParameter writes for ProxyHost.
     */
    private JCheckBox useProxyCB;
    private JTextField proxyHostField;
    private JTextField proxyPortField;

    private JTextField authUserField;
    private JTextField authPwField;
    private JTextField proxyAuthUserField;
    private JTextField proxyAuthPwField;

    /**
     * Stored as the UseURLRewriting parameter; it also gates the session id pattern field.
     */
    private JCheckBox useURLRewritingCB;
    private JTextField preIDPatternField;

    private SSLProtocolField protocolField;
    private JTextField cipherSuitesField;

    /**
     * In the form of addLabelAndComponent that takes a name first, that name is the same string
     * initTaskParameter and applyTaskParameter compare against; widgets added without a name are
     * matched there by the parameter names kbps, http10 and enableSSLProtocols instead.
     */
    protected void initComponents() {
        localHostField = new HostField();
        String tip = "Local host address to be used when creating connections.";
        addLabelAndComponent("LocalHost", "Local Host", tip, localHostField, false, 0.0);

        userAgentField = new UserAgentField();
        tip = "User Agent. Defines User-Agent header added for all HTTP requests.";
        addLabelAndComponent("UserAgent", "User Agent", tip, userAgentField, true, 0.0);

        contentTypesField = new JTextField();
        // Same default as the bean info's contentTypes parameter, shown until initTaskParameter
        // overwrites it.
        contentTypesField.setText("text/");
        tip = "Comma separated list of content types to be saved(e.g text/, application/xml).";
        addLabelAndComponent("contentTypes", "Save Content Types", tip, contentTypesField, true, 0.0);

        bandwidthField = new BandwidthField();
        tip = "Simulated bandwidth limitation in kbit per second. Select None for no limitation.";
        addLabelAndComponent("Bandwidth Limit", tip, bandwidthField, false, 0.0);

        versionField = new VersionField();
        tip = "Select HTTP 1.0 to force HTTP protocol version 1.0. By default HTTP 1.1 is used.";
        addLabelAndComponent("Protocol Version", tip, versionField, false, 0.0);

        addSeparator("HTTP Proxy");

        useProxyCB = new JCheckBox();
        // Each toggle re-evaluates which proxy fields are enabled.
        useProxyCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                checkComponentState();
            }});
        tip = "Select to use an HTTP Proxy.";
        addLabelAndComponent("Use Proxy", tip, useProxyCB, false, 0.0);

        proxyHostField = new JTextField();
        tip = "Proxy Host name or IP address.";
        addLabelAndComponent("ProxyHost", "Proxy Host", tip, proxyHostField, true, 0.0);

        proxyPortField = new JTextField(20);
        tip = "Proxy port.";
        addLabelAndComponent("ProxyPort", "Proxy Port", tip, proxyPortField, false, 0.0);

        addSeparator("HTTP Authentication");

        authUserField = new JTextField(20);
        tip = "HTTP authentication user name.";
        addLabelAndComponent("AuthUser", "User Name", tip, authUserField, false, 0.0);

        authPwField = new JTextField(20);
        tip = "HTTP authentication password.";
        addLabelAndComponent("AuthPw", "Password", tip, authPwField, false, 0.0);

        proxyAuthUserField = new JTextField(20);
        tip = "HTTP Proxy authentication user name.";
        addLabelAndComponent("ProxyAuthUser", "Proxy User Name", tip, proxyAuthUserField, false, 0.0);

        proxyAuthPwField = new JTextField(20);
        tip = "HTTP Proxy authentication password.";
        addLabelAndComponent("ProxyAuthPw", "Proxy Password", tip, proxyAuthPwField, false, 0.0);

        addSeparator("URL Rewriting");

        useURLRewritingCB = new JCheckBox();
        // Each toggle re-evaluates whether the session id pattern field is enabled.
        useURLRewritingCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                checkComponentState();
            }});
        tip = "Select to use URL Rewriting.";
        addLabelAndComponent("Use URL Rewriting", tip, useURLRewritingCB, false, 0.0);

        preIDPatternField = new JTextField(40);
        tip = "String that identifies the session id, used for URL Rewriting";
        addLabelAndComponent("PreIDPattern", "Session Id String", tip, preIDPatternField, false, 0.0);

        addSeparator("SSL");

        protocolField = new SSLProtocolField();
        tip = "Select enabled protocols (none means default SSLv2 compatibility mode).";
        addLabelAndComponent("Enabled Protocols", tip, protocolField, false, 0.0);

        cipherSuitesField = new JTextField();
        tip = "Comma separated list of enabled ciper suites (empty means use all available).";
        addLabelAndComponent("enableSSLCipherSuites", "Cipher Suites", tip, cipherSuitesField, true, 0.0);

    }

    /**
     * Called per parameter; names not matched by any branch are ignored. Values must be non-null
     * because toString is called on them, and the kbps, http10 and UseURLRewriting values are cast
     * to Integer or Boolean, so a value of another type throws ClassCastException.
     */
    protected void initTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("LocalHost")) {
            localHostField.setValue(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("UserAgent")) {
            userAgentField.setValue(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("contentTypes")) {
            contentTypesField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("kbps")) {
            bandwidthField.setValue((Integer)taskParameter.getValue());
        }else if (taskParameter.getName().equals("http10")) {
            versionField.setValue((Boolean)taskParameter.getValue());
        }else if (taskParameter.getName().equals("ProxyHost")) {
            // The proxy check box has no parameter of its own: a ProxyHost of "" leaves it
            // unchecked, while "proxy.local" checks it and fills the host field.
            String tmp = taskParameter.getValue().toString();
            useProxyCB.setSelected(tmp.length() > 0);
            proxyHostField.setText(tmp);
        }else if (taskParameter.getName().equals("ProxyPort")) {
            proxyPortField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("AuthUser")) {
            authUserField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("AuthPw")) {
            authPwField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("ProxyAuthUser")) {
            proxyAuthUserField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("ProxyAuthPw")) {
            proxyAuthPwField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("UseURLRewriting")) {
            useURLRewritingCB.setSelected(((Boolean)taskParameter.getValue()).booleanValue());
        }else if (taskParameter.getName().equals("PreIDPattern")) {
            preIDPatternField.setText(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("enableSSLProtocols")) {
            protocolField.setValue(taskParameter.getValue().toString());
        }else if (taskParameter.getName().equals("enableSSLCipherSuites")) {
            cipherSuitesField.setText(taskParameter.getValue().toString());
        }
    }

    /**
     * Mirrors initTaskParameter, writing each widget's current value back under the same parameter
     * name.
     */
    protected void applyTaskParameter(TaskParameter taskParameter) {
        if (taskParameter.getName().equals("LocalHost")) {
            taskParameter.setValue(localHostField.getValue());
        }else if (taskParameter.getName().equals("UserAgent")) {
            taskParameter.setValue(userAgentField.getValue());
        }else if (taskParameter.getName().equals("contentTypes")) {
            taskParameter.setValue(contentTypesField.getText());
        }else if (taskParameter.getName().equals("kbps")) {
            // The int returned by the bandwidth field is autoboxed; -1 means no limit.
            taskParameter.setValue(bandwidthField.getValue());
        }else if (taskParameter.getName().equals("http10")) {
            taskParameter.setValue(versionField.getValue());
        }else if (taskParameter.getName().equals("ProxyHost")) {
            // Unchecking Use Proxy stores an empty host even if text is still in the host field,
            // and an empty host means no proxy; port and proxy credentials are still written
            // unchanged.
            if(useProxyCB.isSelected()) {
                taskParameter.setValue(proxyHostField.getText());
            } else {
                taskParameter.setValue("");
            }
        }else if (taskParameter.getName().equals("ProxyPort")) {
            taskParameter.setValue(proxyPortField.getText());
        }else if (taskParameter.getName().equals("AuthUser")) {
            taskParameter.setValue(authUserField.getText());
        }else if (taskParameter.getName().equals("AuthPw")) {
            taskParameter.setValue(authPwField.getText());
        }else if (taskParameter.getName().equals("ProxyAuthUser")) {
            taskParameter.setValue(proxyAuthUserField.getText());
        }else if (taskParameter.getName().equals("ProxyAuthPw")) {
            taskParameter.setValue(proxyAuthPwField.getText());
        }else if (taskParameter.getName().equals("UseURLRewriting")) {
            // Autoboxed Boolean, matching the type the bean info registers.
            taskParameter.setValue(useURLRewritingCB.isSelected());
        }else if (taskParameter.getName().equals("PreIDPattern")) {
            taskParameter.setValue(preIDPatternField.getText());
        }else if (taskParameter.getName().equals("enableSSLProtocols")) {
            taskParameter.setValue(protocolField.getValue());
        }else if (taskParameter.getName().equals("enableSSLCipherSuites")) {
            taskParameter.setValue(cipherSuitesField.getText());
        }

    }

    /**
     * Only the proxy host, port and proxy credential fields depend on the proxy box; the plain
     * HTTP authentication fields stay enabled.
     */
    protected void checkComponentState() {
        proxyHostField.setEnabled(useProxyCB.isSelected());
        proxyPortField.setEnabled(useProxyCB.isSelected());
        proxyAuthUserField.setEnabled(useProxyCB.isSelected());
        proxyAuthPwField.setEnabled(useProxyCB.isSelected());

        preIDPatternField.setEnabled(useURLRewritingCB.isSelected());
    }

    /* ************************************************************
     * Private classes
     * ************************************************************
     */

    private static final String[] LOCAL_HOST_ITEMS = {
        "Any",
        "localhost"
    };

    /**
     * Editable combo for the local address, where the "Any" entry stands for an empty stored
     * value; any other typed host name or address is stored as entered.
     */
    class HostField extends JComboBox {

        public HostField() {
            super(LOCAL_HOST_ITEMS);
            setEditable(true);
        }

        /**
         * Null or "" selects "Any"; other strings are set as the selected item even if they are
         * not in the list.
         */
        public void setValue(String val) {
            if (val == null || val.length() == 0) {
                val = "Any";
            }
            setSelectedItem(val);
        }

        public String getValue() {
            String item = PureSwingUtil.getJComboBoxValue(this);
            if ("Any".equals(item)) {
                return "";
            } else {
                return item;
            }
        }
    }

    /**
     * The text before the first space is the number getValue parses; the part in parentheses is
     * only a label.
     */
    private static final String[] BANDWIDTH_ITEMS = {
        "None",
        "64 (64 kbit/s)",
        "128 (128 kbit/s)",
        "512 (512 kbit/s)",
        "1000 (1 Mbit/s)",
        "10000 (10 Mbit/s)",
    };

    /**
     * Editable combo for the bandwidth limit in kbit/s, where "None" stands for -1 (no limit).
     */
    class BandwidthField extends JComboBox {

        public BandwidthField() {
            super(BANDWIDTH_ITEMS);
            setEditable(true);
        }

        /**
         * -1 selects "None"; any other value, such as 128, becomes the plain string "128", which
         * matches no list label exactly and so appears as entered text.
         */
        public void setValue(int val) {
            String strVal = "None";
            if (val != -1) {
                strVal = Integer.toString(val);
            }
            setSelectedItem(strVal);
        }

        /**
         * Reads the combo value and converts it back to kbit/s.
         */
        public int getValue() {
            String item = PureSwingUtil.getJComboBoxValue(this);
            if ("None".equals(item)) {
                return -1;
            } else {
                // The number is taken from the first space-separated part: "512 (512 kbit/s)"
                // gives 512, and a typed "128" gives 128.
                String[] parts = item.split(" ");
                int ret = -1;
                if (parts != null && parts.length > 0) {
                    // Text that does not parse, such as "fast" or an empty string, is reported on
                    // stderr and yields -1, which means no limit.
                    try {
                        ret = Integer.parseInt(parts[0]);
                    } catch (Exception ex) {
                        System.err.println("Can't parse: "+item);
                    }
                }
                return ret;
            }
        }
    }

    /**
     * Each row pairs a menu label (column 0) with the header value written into the field (column
     * 1); MenuButton refers to rows by index.
     */
    private static final String[][] USER_AGENT_ITEMS = {
        {"MSIE 7 (Win XP)", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)"},
        {"MSIE 7 (Win Vista)", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)"},
        {"MSIE 6 (Win XP)", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)"},
        {"MSIE 5.5 (Win 2000)", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)"},
        {"FireFox 2.0 (Win XP)", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1) Gecko/20061010 Firefox/2.0"},
        {"FireFox 1.5 (Win XP)", "Mozilla/5.0 (Windows; U; Windows NT 5.1; nl; rv:1.8) Gecko/20051107 Firefox/1.5"},
        {"FireFox 1.5 (Linux)", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.0.6) Gecko/20060808"},
        {"Safari 2.0 (Mac OSX)", "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/418.9.1 (KHTML, like Gecko) Safari/419.3"},
    };

    /**
     * Free text field for the User-Agent header, with a button on the east side whose popup menu
     * fills in a preset value.
     */
    class UserAgentField extends JPanel {
        /**
         * Zero columns, so the BorderLayout center region alone decides the field's width.
         */
        JTextField text = new JTextField(0);

        public UserAgentField() {

            super( new BorderLayout() );
            add(text, BorderLayout.CENTER);
            add(new MenuButton(), BorderLayout.EAST);
        }

        public void setValue(String val) {
            text.setText(val);
        }

        public String getValue() {
            return text.getText();
        }

        /**
         * Opens a popup menu of the USER_AGENT_ITEMS labels; choosing one calls the enclosing
         * field's setValue with that row's header string, replacing any typed text.
         */
        class MenuButton extends JButton implements ActionListener, MouseListener {

            JComponent jComp;
            JPopupMenu popupMenu = new JPopupMenu();

            public MenuButton() {
                super("Choose...");
                addMenuItems();
                addMouseListener(this);
            }

            /**
             * Each menu item stores its row number as the "item-index" client property, so one
             * shared listener can find the right row.
             */
            void addMenuItems() {
                int itemIndex = 0;
                for (String[] item : USER_AGENT_ITEMS) {
                    JMenuItem menuItem = popupMenu.add(item[0]);
                    menuItem.putClientProperty("item-index", itemIndex++);
                    menuItem.addActionListener(this);
                }
            }

            /**
             * Looks up the stored row number and copies column 1 of that row into the text field.
             */
            public void actionPerformed(ActionEvent e) {
                JMenuItem menuItem = (JMenuItem)e.getSource();
                Integer itemIndex = (Integer) menuItem.getClientProperty("item-index");
                setValue(USER_AGENT_ITEMS[itemIndex.intValue()][1]);
            }

            public void mouseClicked(MouseEvent e) {
            }
            /**
             * The popup is shown on both press and release; mouseAction does the showing.
             */
            public void mousePressed(MouseEvent e) {
                mouseAction(e);
            }
            public void mouseReleased(MouseEvent e) {
                mouseAction(e);
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}

            void mouseAction(MouseEvent e) {

                // A disabled button does not open the menu. The menu is placed at the button's
                // top-left corner.
                if (isEnabled()) {
                    popupMenu.show(this, 0, 0);
                }
            }
        }
    }

    /**
     * Pair of radio buttons for the protocol version, where getValue returns true only when HTTP
     * 1.0 is selected; that value is stored as the http10 flag.
     */
    class VersionField extends JPanel {

        private JRadioButton http10Button;

        public VersionField() {

            super( new FlowLayout(FlowLayout.LEFT, 0, 0) );

            // The group keeps at most one of the two buttons selected, so selecting HTTP 1.0
            // clears HTTP 1.1.
            ButtonGroup group = new ButtonGroup();

            JRadioButton http11Button = new JRadioButton("HTTP 1.1");
            // HTTP 1.1 is selected until setValue changes it.
            http11Button.setSelected(true);
            group.add(http11Button);
            add(http11Button);

            http10Button = new JRadioButton("HTTP 1.0");
            group.add(http10Button);
            add(http10Button);
        }

        public void setValue(boolean val) {
            http10Button.setSelected(val);
        }

        public boolean getValue() {
            return http10Button.isSelected();
        }
    }

    /**
     * Three check boxes that map to and from a comma list of the protocol names SSLv2, SSLv3 and
     * TLSv1.
     */
    class SSLProtocolField extends JPanel {

        private JCheckBox sslv2;
        private JCheckBox sslv3;
        private JCheckBox tlsv1;

        public SSLProtocolField() {

            super( new FlowLayout(FlowLayout.LEFT, 0, 0) );

            sslv2 = new JCheckBox("SSL 2.0");
            add(sslv2);

            sslv3 = new JCheckBox("SSL 3.0");
            add(sslv3);

            tlsv1 = new JCheckBox("TLS 1.0");
            add(tlsv1);

            // Starts with every box cleared, which getValue reports as "".
            setValue(null);
        }

        /**
         * Clears all boxes first, so a protocol not named in the new value ends up unchecked.
         */
        public void setValue(String val) {
            sslv2.setSelected(false);
            sslv3.setSelected(false);
            tlsv1.setSelected(false);

            if(val == null) {
                return;
            }
            // Tokens are trimmed and compared ignoring case, and unknown names are skipped:
            // "sslv3, TLSv1, foo" checks SSL 3.0 and TLS 1.0 only.
            StringTokenizer tokenizer = new StringTokenizer(val, ",");
            int tokens = tokenizer.countTokens();
            if(tokens > 0) {
                for(int i = 0; i < tokens; i++) {
                    String prot = tokenizer.nextToken().trim();
                    if(prot.equalsIgnoreCase("SSLv2")) {
                        sslv2.setSelected(true);
                    }else if(prot.equalsIgnoreCase("SSLv3")) {
                        sslv3.setSelected(true);
                    }else if(prot.equalsIgnoreCase("TLSv1")) {
                        tlsv1.setSelected(true);
                    }
                }
            }
        }

        /**
         * Always emits the names in the order SSLv2, SSLv3, TLSv1, with commas only between names:
         * SSL 2.0 plus TLS 1.0 gives "SSLv2,TLSv1", and no boxes gives "".
         */
        public String getValue() {
            StringBuilder sb = new StringBuilder();

            boolean addComma = false;
            if(sslv2.isSelected()) {
                sb.append("SSLv2");
                addComma = true;
            }
            if(sslv3.isSelected()) {
                if(addComma) {
                    sb.append(',');
                }
                sb.append("SSLv3");
                addComma = true;
            }
            // The flag is not updated after TLSv1 because nothing is appended after it.
            if(tlsv1.isSelected()) {
                if(addComma) {
                    sb.append(',');
                }
                sb.append("TLSv1");
            }
            return sb.toString();
        }
    }
}
