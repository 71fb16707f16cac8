import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// reads and writes objects to files by Java serialization

public class BinaryFileManager {
	
	public static void saveObjectToFile(Object object, File file){
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))){
			out.writeObject(object);
		} catch (IOException ioe){
			System.err.println("Error writing object to file...");
		}
	}
	
	/**
	 * Returns null when the file can't be read or holds no known object.
	 */
	public static Object getObjectFromFile(File file){
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))){
			return in.readObject();
		} catch (IOException | ClassNotFoundException e){
			System.err.println("Error reading object from file...");
			return null;
		}
	}
}
