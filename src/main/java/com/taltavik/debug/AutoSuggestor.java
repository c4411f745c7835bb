package com.taltavik.debug;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Offers completions under a Swing text field (the entity editor's find window). On every change
 * of the text, wordTyped is asked for the words of the dictionary that start with what was typed;
 * they are listed in a small window under the field. Down moves into the list, Enter or a click
 * puts the chosen word into the field, Escape goes back to the field.
 */
public class AutoSuggestor {
    private final JTextField textField;
    private final Window container;
    private final JWindow suggestionWindow;
    private final JList<String> suggestionList;
    private final DefaultListModel<String> suggestions = new DefaultListModel<String>();
    private ArrayList<String> dictionary = new ArrayList<String>();
    /**
     * Set while a chosen word is put into the field, so the change does not list it again.
     */
    private boolean accepting = false;

    /**
     * words may be null; the dictionary can be set later with setDictionary. opacity (0 to 1) is
     * applied to the suggestion window where the desktop supports it.
     */
    public AutoSuggestor(JTextField textField, Window container, ArrayList<String> words, Color popUpBackground, Color textColor, Color suggestionFocusedColor, float opacity) {
        this.textField = textField;
        this.container = container;
        setDictionary(words);

        suggestionList = new JList<String>(suggestions);
        suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        suggestionList.setBackground(popUpBackground);
        suggestionList.setForeground(textColor);
        suggestionList.setSelectionBackground(suggestionFocusedColor);

        suggestionWindow = new JWindow(container);
        suggestionWindow.getContentPane().add(suggestionList);
        try {
            suggestionWindow.setOpacity(opacity);
        } catch (RuntimeException e) {
            // Translucent windows are not supported here; the list stays opaque.
        }

        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }

            public void removeUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }

            public void changedUpdate(DocumentEvent e) {
                checkForAndShowSuggestions();
            }
        });

        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Down pressed");
        textField.getActionMap().put("Down pressed", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!suggestionWindow.isVisible() || suggestions.isEmpty()) return;
                suggestionWindow.toFront();
                suggestionList.requestFocusInWindow();
                suggestionList.setSelectedIndex(0);
            }
        });

        suggestionList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter pressed");
        suggestionList.getActionMap().put("Enter pressed", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                acceptSuggestion();
            }
        });
        suggestionList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Escape pressed");
        suggestionList.getActionMap().put("Escape pressed", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                backToTextField();
            }
        });
        suggestionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                acceptSuggestion();
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setDictionary(ArrayList<String> words) {
        dictionary = words == null ? new ArrayList<String>() : words;
    }

    /**
     * Lists the dictionary words that start with typedWord (ignoring case), and answers whether
     * there was any. Subclasses refresh the dictionary here before calling it.
     */
    boolean wordTyped(String typedWord) {
        suggestions.clear();
        if (typedWord.isEmpty()) return false;
        String typed = typedWord.toLowerCase();
        for (String word : dictionary) {
            if (word.toLowerCase().startsWith(typed) && !suggestions.contains(word)) {
                suggestions.addElement(word);
            }
        }
        return !suggestions.isEmpty();
    }

    private void checkForAndShowSuggestions() {
        if (accepting) return;
        // The document is still locked while its listeners run; the list is rebuilt afterwards.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (wordTyped(textField.getText().trim())) {
                    showSuggestionWindow();
                } else {
                    suggestionWindow.setVisible(false);
                }
            }
        });
    }

    private void showSuggestionWindow() {
        if (!textField.isShowing()) return;
        Point below = textField.getLocationOnScreen();
        suggestionWindow.setLocation(below.x, below.y + textField.getHeight());
        suggestionList.setVisibleRowCount(Math.min(suggestions.size(), 10));
        suggestionWindow.pack();
        suggestionWindow.setSize(Math.max(textField.getWidth(), suggestionWindow.getWidth()), suggestionWindow.getHeight());
        suggestionWindow.setVisible(true);
    }

    private void acceptSuggestion() {
        String chosen = suggestionList.getSelectedValue();
        if (chosen != null) {
            accepting = true;
            textField.setText(chosen);
            accepting = false;
        }
        backToTextField();
        suggestionWindow.setVisible(false);
    }

    private void backToTextField() {
        container.toFront();
        textField.requestFocusInWindow();
    }
}
