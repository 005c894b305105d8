/*
 * Builds a non-resizable dialog with a centred message label above a single OK button that
 * disposes of it, the same as closing the window does. The constructor lays out, sizes and places
 * the dialog but never makes it visible, so the caller has to show it.
 */
package com.telrera.marketer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 提示对话框
 */
public class MessageDialog extends JDialog {

    public MessageDialog(Frame owner, boolean modal, String title, String message) {
        super(owner, title, modal);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // A JLabel renders "<html>" text, so <br> shows as a new line
        JLabel messageLabel = new JLabel(message);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        messageLabel.setBorder(new EmptyBorder(20, 30, 20, 30));
        getContentPane().add(messageLabel, BorderLayout.CENTER);

        JButton okButton = new JButton("确定");
        okButton.setFont(new Font("微软雅黑", Font.PLAIN, 12));
        okButton.setFocusPainted(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Makes Enter press the OK button, so the keyboard closes the dialog too.
        getRootPane().setDefaultButton(okButton);

        // pack must come before setLocationRelativeTo, because centring over the owner uses the
        // dialog's packed size.
        pack();
        setLocationRelativeTo(owner);
    }
}
