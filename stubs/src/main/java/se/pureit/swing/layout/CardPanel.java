/*
 * Stand-in for the maker's se.pureit.swing.layout.CardPanel, which no registry serves: a panel
 * with a CardLayout; cards are added with add(name, component) and shown by name.
 */
package se.pureit.swing.layout;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class CardPanel extends JPanel {

    public CardPanel() {
        super(new CardLayout());
    }

    public void showCard(String name) {
        ((CardLayout) getLayout()).show(this, name);
    }
}
