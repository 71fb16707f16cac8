/*
 * Builds a modal About dialog with one centred label per given line, stacked in a single column,
 * and an OK button below it that disposes the dialog.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

// modal dialog showing the given lines and an OK button; the constructor shows it

public class AboutDialog extends JDialog {
	
	public AboutDialog(JFrame owner, String[] lines){
		super(owner,"About FLim",true);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0,1));
		for (int i = 0; i < lines.length; i++)
			panel.add(new JLabel(lines[i],JLabel.CENTER));
		getContentPane().add(panel,"Center");
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){ dispose(); }
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		getContentPane().add(buttonPanel,"South");
		pack();
		setLocationRelativeTo(owner);
		// This call comes last so the dialog is packed and placed first. Because the dialog is
		// modal, the call blocks until OK closes it.
		setVisible(true);
	}
}
