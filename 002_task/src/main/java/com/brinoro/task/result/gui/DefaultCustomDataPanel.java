/*
 * Shows a result's custom data and string data as read-only text on one of three cards: custom
 * data alone, string data alone, or both in a vertical split. Each card has its own text areas,
 * since a Swing component can sit in only one container. So showCustomData writes each value into
 * two areas and then picks the card from which of the two values are non-null. The card set and
 * the areas are built once in the constructor and reused for every result.
 */
package com.brinoro.task.result.gui;

import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialLineBorder;
import com.brinoro.task.result.BasicTaskResult;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import se.pureit.util.i18n.I18N;

/**
 * Default custom data panel. TasExecutionResult implementations
 * are encouraged to have their own panel implementation and only use
 * this one if no others are available.
 */
public class DefaultCustomDataPanel extends CustomDataPanel {

    /**
     * The plain-named areas sit on the single-data cards; the areas ending in 2 sit in the split
     * card.
     */
    private JTextArea customDataTF;
    private JTextArea stringDataTF;
    private JTextArea customData2TF;
    private JTextArea stringData2TF;

    private CardLayout dataPanelCards;

    /**
     * Card names used both to register the cards in initGUI and to pick them in showCustomData.
     */
    public static final String CUSTOM_DATA_PANE        = "custom";
    public static final String STRING_DATA_PANE        = "string";
    public static final String CUSTOM_STRING_DATA_PANE = "custom_and_string";

    // --------------------------------- constructors ---------------------------

    DefaultCustomDataPanel() {
        initGUI();
    }

    // ---------------------------------------------- public --------------------

    @Override
    public void showCustomData(BasicTaskResult result) {
        // Both copies are always written, even for a card that will not be shown, so a later
        // switch never shows an earlier result's text.
        boolean hasCustomData = false;
        Object customData = result.getCustomData();

        if (customData != null) {
            hasCustomData = true;
            customDataTF.setText(customData.toString());
            customData2TF.setText(customData.toString());
        } else {
            customDataTF.setText("");
            customData2TF.setText("");
        }

        boolean hasStringData = false;
        StringBuffer stringData = result.getStringData();
        if (stringData != null) {
            hasStringData = true;
            stringDataTF.setText(stringData.toString());
            stringData2TF.setText(stringData.toString());
        } else {
            stringDataTF.setText("");
            stringData2TF.setText("");
        }

        // When neither value is set, the string card shows empty text; BasicTaskResultPanel only
        // picks this panel when string data is non-null.
        if (hasCustomData && hasStringData) {
            dataPanelCards.show(DefaultCustomDataPanel.this,
                                CUSTOM_STRING_DATA_PANE);
        } else if (hasCustomData) {
            dataPanelCards.show(DefaultCustomDataPanel.this, CUSTOM_DATA_PANE);
        } else {
            // hasStringData must be true in this case:
            dataPanelCards.show(DefaultCustomDataPanel.this, STRING_DATA_PANE);
        }

    }

    // ------------------------------------ gui -------------------------------

    protected void initGUI() {

        dataPanelCards = new CardLayout();

        // CardLayout shows one child at a time, chosen by the names given to add below.
        setLayout(dataPanelCards);

        Color c = UIManager.getColor("Separator.foreground");
        // The partial line border and title frame whichever card is showing.
        setBorder(new JideTitledBorder(new PartialLineBorder(c, 1, 1),
                                       getText("title") ) );

        // -- custom data panel:

        customDataTF = new JTextArea(3, 36);
        customDataTF.setEditable(false);
        JScrollPane customDataScroll = new JScrollPane(customDataTF,
                                                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Custom data gets 3 rows and string data 8, the same proportions used in the split card.
        add(CUSTOM_DATA_PANE, customDataScroll);

        // -- string data panel:

        stringDataTF = new JTextArea(8, 36);
        stringDataTF.setEditable(false);
        JScrollPane stringDataScroll = new JScrollPane(stringDataTF,
                                                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(STRING_DATA_PANE, stringDataScroll);

        // -- combined panel:

        customData2TF = new JTextArea(3, 36);
        customData2TF.setEditable(false);
        // The scroll-pane variables are reused for the split card's own scroll panes around the
        // second pair of areas.
        customDataScroll = new JScrollPane(customData2TF,
                                           JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        stringData2TF = new JTextArea(8, 36);
        stringData2TF.setEditable(false);
        stringDataScroll = new JScrollPane(stringData2TF,
                                           JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JSplitPane vSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                           customDataScroll,
                                           stringDataScroll);
        vSplit.setDividerSize(5);

        // The split is wrapped in a BorderLayout panel so it fills the whole card.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(vSplit, BorderLayout.CENTER);

        add(CUSTOM_STRING_DATA_PANE, panel);

    } // END initGUI

    private static String getText(String key) {
        // Keys get the "defaultCustomData." prefix, e.g. "title" for the border text.
        return I18N.getString(DefaultCustomDataPanel.class,
                              "defaultCustomData." + key);
    }

}
