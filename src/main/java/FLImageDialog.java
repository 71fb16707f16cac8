/*
 * Non-modal dialog that lists the entries of the image list it was last given. Its buttons carry
 * action commands that actionPerformed matches to show the selected entry in FLim, remove it, save
 * the list report, or hide the dialog. refreshInfo swaps in FLim's current list, so the JList and
 * the imageList field always point at the same list.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Image list dialog: shows the entries of the list, shows the chosen one in FLim, removes it from
 * the list, and saves the list info report.
 */
public class FLImageDialog extends JDialog implements ActionListener {
	private FLim flim = null;
	private FLImageList imageList = null;
	private JList list = new JList();
	
	public FLImageDialog(FLim flim){
		super(flim,"Image List");
		this.flim = flim;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(10);
		getContentPane().add(new JScrollPane(list),"Center");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
		// Each row pairs a button label with the action command that actionPerformed matches on.
		String[][] buttons = {{"Show","show"},{"Remove","remove"},{"Save Info","saveinfo"},
								{"Close","close"}};
		for (int i = 0; i < buttons.length; i++){
			JButton button = new JButton(buttons[i][0]);
			button.setActionCommand(buttons[i][1]);
			button.addActionListener(this);
			buttonPanel.add(button);
		}
		getContentPane().add(buttonPanel,"South");
		refreshInfo();
	}
	
	//shows the current entries of FLim's list
	public void refreshInfo(){
		updateImageList(flim.imageList);
	}
	
	public void updateImageList(FLImageList imageList){
		this.imageList = imageList;
		list.setListData(imageList);
	}
	
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		// This is -1 when nothing is selected, so Show and Remove then do nothing, while Save Info
		// and Close work without a selection.
		int index = list.getSelectedIndex();
		if (cmd.equals("show") && index >= 0)
			flim.setImage(index);
		else if (cmd.equals("remove") && index >= 0){
			FLImage fim = imageList.remove(index);
			// The entry leaves the list, the list is marked unsaved, FLim is told which entry
			// went, and the JList is reloaded so the row disappears.
			imageList.setSaved(false);
			flim.removeImage(fim);
			updateImageList(imageList);
		} else if (cmd.equals("saveinfo"))
			flim.saveImageListInfo();
		else if (cmd.equals("close"))
			setVisible(false);
	}
}
