import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Shows how many of the sampled pixels have each value of the tracked colour, in value order.
 */
public class DistributionDialog extends JDialog {
	
	public DistributionDialog(String title, FLImage fim){
		super((java.awt.Frame)null,title);
		// the tracked colour is stored as "Color : R" and gives the channel of each sample row
		String color = fim.getIntensityParameters()[0].split(" : ")[1];
		int channel = "RGB".indexOf(color)+1;
		int[] counts = new int[256];
		int[][] pixels = fim.getMaxIntensityPixels();
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i][channel] != 0)
				counts[pixels[i][channel]]++;
		Vector<RGBIntensity> distribution = new Vector<RGBIntensity>();
		for (int v = 0; v < counts.length; v++)
			if (counts[v] > 0)
				distribution.add(new RGBIntensity(v,counts[v]));
		Vector<String> lines = new Vector<String>();
		lines.add(color+" value : count");
		for (RGBIntensity ri : distribution)
			lines.add(ri.value+" : "+ri.count);
		JList list = new JList(lines);
		list.setVisibleRowCount(15);
		getContentPane().add(new JScrollPane(list),"Center");
	}
}
