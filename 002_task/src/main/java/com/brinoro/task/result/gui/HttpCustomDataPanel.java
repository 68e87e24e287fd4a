/*
 * Displays the HTTP request and response stored in a task result. showCustomData reads the
 * HttpCustomData of a BasicTaskResult and fills a request section (method, URL, query or POST
 * body, header table) and a response section (status, Content-Type, header table). The response
 * body is not shown inline: it is loaded into a ContentPanel that only appears in a non-modal
 * dialog when the Show button is pressed. Both header tables share one viewer frame, created on
 * the first double-click, for reading a single name/value pair. The constructor's initGUI creates
 * every widget that showCustomData writes to.
 */
package com.brinoro.task.result.gui;

import com.ideit.net.http.Headertable;
import com.ideit.util.StringUtil;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialLineBorder;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.HttpCustomData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.PureTableModel;
import se.pureit.swing.util.PureJDialog;
import se.pureit.util.i18n.I18N;

public class HttpCustomDataPanel extends CustomDataPanel {
	//------------------------------------------------------------------------
	// members
	
	private JFrame cellViewerFrame;
	/**
	 * Assigned in the same step as cellViewerFrame, so it is non-null exactly when the frame is.
	 */
	JTextArea textArea;
	//------------------------------------------------------------------------
	// construction

	HttpCustomDataPanel() {
		initGUI();
	}
	
	//------------------------------------------------------------------------
	// methods
	
	public void showCustomData(BasicTaskResult result) {
		// The cast assumes the result's custom data is an HttpCustomData; any other type throws
		// ClassCastException.
		HttpCustomData httpData = (HttpCustomData)result.getCustomData();
		// Replaces the placeholder "URL:" set in createRequestPanel with the method, e.g. "GET:".
		methodLabel.setText(httpData.getRequestMethod()+":");
		urlLabel.setText(httpData.getRequestUrlString());
		
		// param
		byte []body = httpData.getRequestBody();
		// Only an exact, case-sensitive "POST" shows the body; every other method, including null,
		// shows the query string in the same text area.
		if ("POST".equals(httpData.getRequestMethod())) {
			paramLabel.setText("Post Body:");
			if (body != null) {
				// The bytes are decoded with the platform default charset.
				paramTA.setText(new String(body));
			} else {
				paramTA.setText("");
			}
		} else {
			paramLabel.setText("Query:");
			paramTA.setText(httpData.getRequestQueryString());
		}

		// request headers
		requestHeaderTable.setData(httpData.getRequestHeaders());
		
		// status
		StringBuilder buf = new StringBuilder();
		// Builds the status line as code then message in parentheses, e.g. 404 and "Not Found"
		// give "404 (Not Found)"; a null message prints as "null".
		buf.append(httpData.getResponseCode());
		buf.append(" (");
		buf.append(httpData.getResponseMessage());
		buf.append(")");
		statusLabel.setText(buf.toString());

		// content-type
		Headertable respHeaders = httpData.getResponseHeaders();
		// Without response headers the content type shows "?" and the table is emptied.
		if (respHeaders != null) {
			String contentType = respHeaders.getHeader("Content-Type");
			contentTypeLabel.setText(contentType);
			responseHeaderTable.setData(respHeaders);
		} else {
			contentTypeLabel.setText("?");
			responseHeaderTable.setData(null);
		}
		
		// response content
		StringBuffer stringData = result.getStringData();
		// The Show button is only usable when the result carries body text.
		showContentBtn.setEnabled(stringData != null);
		if (stringData != null) {
			// Runs before setContent so the dialog displays the buffer after this call has
			// processed it.
			StringUtil.replaceControlChars(stringData, ' ');	
		}
		// A null buffer clears the content text area.
		contentPanel.setContent(stringData);
	}

	/**
	 * The dialog is created on the first call and reused afterwards.
	 */
	private void showContent() {
		contentPanel.showInDialog(this);
	}
	
	//---------------------------------------------------------------------------
	// UI 
	
	private JLabel methodLabel;
	/**
	 * A read-only wrapping text area rather than a label, so long URLs continue on extra lines.
	 */
	private JTextArea urlLabel;
	private JTextArea paramTA;
	private JLabel paramLabel;
	private HeaderPureTable requestHeaderTable;
	private JLabel statusLabel;
	private JLabel contentTypeLabel;
	private JButton showContentBtn;
	private ContentPanel contentPanel;
	private HeaderPureTable responseHeaderTable;
	
	/**
	 * Row 0 holds the request panel and row 1 the response panel; weighty 0.8 against 0.9 gives
	 * the response panel slightly more of any extra height.
	 */
	private void initGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.8;
		add(createRequestPanel(),gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.9;
		add(createResponsePanel(),gridBagConstraints);
		
		// Not added to this panel's layout; it is only placed inside the dialog opened by
		// showContent.
		contentPanel = new ContentPanel();
	}

	/**
	 * Two-column grid: right-aligned labels in column 0, values in column 1; the header table row
	 * has weighty 1.0 so it takes the panel's extra height.
	 */
	private JPanel createRequestPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		Color c = UIManager.getColor("Separator.foreground");
		panel.setBorder(new JideTitledBorder(new PartialLineBorder(c,1,1),"Request"));

		Insets defInsets = new Insets(2,0,0,2);

		GridBagConstraints gridBagConstraints;
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// "URL:" is only a placeholder; showCustomData overwrites it with the request method,
		// which is why the label is stored in methodLabel.
		methodLabel = addLabel(panel, "URL",gridBagConstraints,null);
	
		// The empty scrollRectToVisible override stops setText and caret updates from scrolling
		// the enclosing view to this area.
		urlLabel = new JTextArea(1,0) {
			// workaround: suppress automatic scrolling of the surrounding view
			@Override
			public void scrollRectToVisible(Rectangle aRect) {
				// ignore
			}
		};
		urlLabel.setBorder(UIManager.getBorder("TextField.border"));
		urlLabel.setLineWrap(true);
		urlLabel.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		addComp(panel,urlLabel,gridBagConstraints,null);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// showCustomData switches this label between "Post Body:" and "Query:".
		paramLabel = addLabel(panel, "Query",gridBagConstraints,null);
	
		paramTA = new JTextArea(1,0)  {
			// workaround: suppress automatic scrolling of the surrounding view
			@Override
			public void scrollRectToVisible(Rectangle aRect) {
				// ignore
			}
		};
		paramTA.setBorder(UIManager.getBorder("TextField.border"));
		paramTA.setLineWrap(true);
		paramTA.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		addComp(panel,paramTA,gridBagConstraints,null);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		addLabel(panel, "Headers",gridBagConstraints,null);
	
		requestHeaderTable = new HeaderPureTable();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;	
		addComp(panel,requestHeaderTable.getScrollPane(),gridBagConstraints,null);
		
		return panel;
	}

	/**
	 * Same grid as the request panel; row 1 holds the content type in column 1 and the Show button
	 * in column 2.
	 */
	private JPanel createResponsePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		Color c = UIManager.getColor("Separator.foreground");
		panel.setBorder(new JideTitledBorder(new PartialLineBorder(c,1,1),"Response"));

		Insets defInsets = new Insets(2,0,0,2);

		GridBagConstraints gridBagConstraints;
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		addLabel(panel, "Status",gridBagConstraints,null);
	
		statusLabel = new JLabel();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		addComp(panel,statusLabel,gridBagConstraints,null);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		addLabel(panel, "Content",gridBagConstraints,null);
	
		contentTypeLabel = new JLabel();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		addComp(panel,contentTypeLabel,gridBagConstraints,null);

		// Enabled or disabled by showCustomData depending on whether body text exists.
		showContentBtn = new JButton("Show...");
		showContentBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showContent();
			}
		});
		// No vertical margin, so the button stays close to the height of the labels in its row.
		showContentBtn.setMargin(new Insets(0,8,0,8));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		addComp(panel,showContentBtn,gridBagConstraints,null);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		addLabel(panel, "Headers",gridBagConstraints,null);
	
		responseHeaderTable = new HeaderPureTable();	
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		// Spanning four columns lets the table stretch beneath both the content type and the
		// button.
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = defInsets;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.6;	
		addComp(panel,responseHeaderTable.getScrollPane(),gridBagConstraints,null);

		return panel;
	}

	/**
	 * Appends a colon, e.g. "Headers" becomes "Headers:", right-aligned; the label is returned so
	 * callers can change its text later, and a null tooltip leaves none.
	 */
	private JLabel addLabel(JPanel panel, String label, GridBagConstraints gridBagConstraints, String toolTip) {
		JLabel lbl = new JLabel(label+":",JLabel.RIGHT);
		lbl.setToolTipText(toolTip);
		panel.add(lbl,gridBagConstraints);
		return lbl;
	}

	private void addComp(JPanel panel, JComponent comp, GridBagConstraints gridBagConstraints, String toolTip) {
		comp.setToolTipText(toolTip);
		panel.add(comp,gridBagConstraints);
	}

	//---------------------------------------------------------------------------------------
	// headers table

	class HeaderPureTable extends FitTable {
		
		/**
		 * The model passed to super is null and replaced right after; column 1 (values) absorbs
		 * width changes, and only one cell can be selected at a time.
		 */
		HeaderPureTable() {
			super(null);
			setModel(new HeaderPureTableModel());
			setResizeColumn(1);
			
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setCellSelectionEnabled(true);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// On the second press of a double-click, the row already selected by the first
					// press is opened in the viewer.
					if (e.getClickCount() == 2) {
						showCellInForm(getSelectedRow());
					}									
				}
			});
		}
		
		//------------------------------------------------------------------------------
		// "cell editor wrapper"
		private void showCellInForm(int row) {
			String key = getModel().getValueAt(row, 0).toString();
			String value = getModel().getValueAt(row, 1).toString();
	        // The frame and its text area are built once and shared by both header tables, so each
	        // double-click replaces what the frame showed before.
	        if (cellViewerFrame == null) {
	        	cellViewerFrame = new JFrame("View Name/Value");
	            textArea = new JTextArea(1, 0)  {
	    			// workaround: suppress automatic scrolling of the surrounding view
	    			@Override
	    			public void scrollRectToVisible(Rectangle aRect) {
	    				// ignore
	    			}
	    		};
	    		textArea.setBorder(UIManager.getBorder("TextField.border"));
	    		textArea.setLineWrap(true);
	    		textArea.setEditable(false);
	            cellViewerFrame.getContentPane().add(textArea, BorderLayout.CENTER);
	            cellViewerFrame.setSize(400, 300);
	        }
	        ((JPanel)cellViewerFrame.getContentPane()).setBorder(BorderFactory.createTitledBorder(key));
	    	textArea.setText(value);

	        // Shown and raised on every call, even if it is already open.
	        cellViewerFrame.setVisible(true);
	        cellViewerFrame.toFront();
	    }
		
		/**
		 * Passes the headers to this table's model, which rebuilds all rows.
		 */
		void setData(Headertable table) {
			HeaderPureTableModel model = (HeaderPureTableModel)getModel();
			model.setData(table);
		}

		/**
		 * Each call wraps the table in a new scroll pane, and Swing lets a component sit in only
		 * one parent, so it is called once per table; the 300x60 preferred size keeps the table
		 * compact.
		 */
		public JScrollPane getScrollPane() {
			JScrollPane scrollPane = new JScrollPane(this,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			setMaximumSize(new Dimension(400,400));
			scrollPane.setPreferredSize(new Dimension(300,60));
			return scrollPane;
		}
	}

	class HeaderPureTableModel extends PureTableModel {
		
		/**
		 * Two columns: header name at index 0 and value at index 1.
		 */
		HeaderPureTableModel() {
			String []cols = {
				"Name",
				"Value"
			};
		    setColumns(cols);
		}
				
		/**
		 * Flattens the headers into one row per value, so a header sent twice with different
		 * values gives two rows with the same name; a null table yields no rows.
		 */
		void setData(Headertable table) {
			Vector<NameValue> vector = new Vector<NameValue>();
			if (table != null) {
				Enumeration e = table.getHeaderNames();
				while (e.hasMoreElements()) {
					String name = (String)e.nextElement();
					for (String val : table.getHeaderValues(name)) {
						vector.addElement(new NameValue(name,val));
					}
				}
			}			
			// Replaces every existing row with the new list.
			setDataVector(vector);
		}

		/**
		 * Column 0 returns the name; every other column index returns the value.
		 */
		public Object getValueAt(int row, int column) {
			NameValue nv = (NameValue)getRow(row);
			if (column == 0) {
				return nv.name;
			} else {
				return nv.value;
			}	
		}
		
		/**
		 * One table row: a header name with one of its values.
		 */
		class NameValue {
			String name;
			String value;
			
			NameValue(String name, String value) {
				this.name = name;
				this.value = value;
			}
		}

	}
	
	//-----------------------------------------------------------------------
	// content panel
	
	class ContentPanel extends JPanel {

		/**
		 * Created on the first showInDialog call; only the parent given then is used.
		 */
		private PureJDialog dialog;
		private JTextArea contentTA;

		ContentPanel() {
			super(new BorderLayout());
			init();
		}
		
		/**
		 * Resets the caret to 0 so the text opens at its beginning rather than at the end where
		 * setText leaves it.
		 */
		void setContent(StringBuffer buf) {
			if (buf != null) {
				contentTA.setText(buf.toString());
			} else {
				contentTA.setText("");
			}
			contentTA.setCaretPosition(0);
		}	
		
		/**
		 * Packing and positioning run only when the dialog is first created, not on later
		 * openings.
		 */
		void showInDialog(Component parent) {
			if (dialog == null) {
				createDialog(parent,false);
				dialog.packAndSetLocation();
			}			
			dialog.setVisible(true);
		}
				
		/**
		 * The OK action only hides the dialog, so showInDialog can show the same instance again.
		 */
		private void createDialog(Component parent, boolean modal) {
			Action okAction   = new AbstractAction(getText("okBtn.label")){ 
				public void actionPerformed(ActionEvent e) { 
					dialog.setVisible(false); 
				}};
			dialog = new PureJDialog(parent, getText("content.label"), modal, this, okAction, null);
		}

		/**
		 * The 35-row, 60-column size sets the text area's preferred size inside the dialog.
		 */
		private void init() {
			setBorder(BorderFactory.createTitledBorder(getText("content.label")));
			contentTA = new JTextArea(35,60);
			contentTA.setEditable(false);
			JScrollPane scroll = new JScrollPane(contentTA, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			add(scroll, BorderLayout.CENTER);
		}	
	}
	
	/**
	 * Prefixes keys with "httpCustomData.", e.g. "okBtn.label" is looked up as
	 * "httpCustomData.okBtn.label" for this class.
	 */
	private static String getText(String key) {
		return I18N.getString(HttpCustomDataPanel.class,"httpCustomData."+key);
	}
	
}
