import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// output file for storing text

public class TextOutputFile {
	
	PrintWriter out;
	
	public TextOutputFile(File file) {
		
		try {
	        // FileWriter replaces an existing file; if opening fails, out stays null.
	        out = new PrintWriter(new BufferedWriter(new FileWriter(file.getAbsolutePath())));
		}
		catch (IOException ioe) {
			System.err.println("Error writing string to file...");
		}
	}
	
	// normal print, no carriage return
	public void print(String string) {
		
		if (out != null) out.print(string);
	}
	
	// flush buffer to file
	public void close() {

		// Output is buffered, so nothing may reach the file until this runs.
		if (out == null) return;
		out.flush();
		out.close();
	}
}
