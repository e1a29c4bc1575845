package memento;

import com.beust.jcommander.Parameter;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * Base class for implementing commands like import, remove, etc.
 */
public abstract class BaseCommand {

    /**
     * Unnamed arguments in command-line order; each command gives its own meaning to the first and
     * second position.
     */
    @Parameter
    List<File> files = new ArrayList<>();

    protected void print(String line) {
        System.out.print(line);
    }
    
    protected File getFirstFile() {
        // Throws IndexOutOfBoundsException when the list is empty; run() checks for that first.
        return files.get(0);
    }

    protected File getSecondFile() {
        // Null when only one file was given.
        return files.size() < 2 ? null : files.get(1);
    }

    protected void validateArguments() {}
    
    protected void prepareDatabase(Dictionary database) throws SQLException {}

    protected abstract void printUsage();

    /**
     * Throws if a file is missing
     * @param file The file to check
     */
    protected void checkFileExists(File file) {
        if (!file.exists()) {
            throw new DictionaryException("File not found:" + file.getAbsolutePath());
        }
    }

    protected void printOk() {
        System.out.println("OK");
    }

    protected void printFailed() {
        System.out.println("Failed");
    }
    
    /**
     * Executes command in the synchronous way.
     * @throws IOException if an I/O error occurs
     * @throws SQLException if an error occurs
     * @throws XMLStreamException if an error occurs
     */
    public void run() throws IOException, SQLException, XMLStreamException {
        // With no positional arguments the usage text is printed and nothing is opened.
        if (files.isEmpty()) {
            printUsage();
        } else {
            validateArguments();
            // Arguments are validated before the database is opened, so invalid arguments never
            // open a file.
            Dictionary database = new Dictionary(getSecondFile());
            try {
                prepareDatabase(database);
                System.out.println();
                process(database);
            } catch (Exception ex) {
                printFailed();
                throw ex;
            } finally {
                database.close();
            }
        }
    }

    /**
     * Processes the database.
     * @param database The database to process
     * @throws IOException if an I/O error occurs
     * @throws SQLException if an error occurs
     * @throws XMLStreamException if an error occurs
     */

    public abstract void process(Dictionary database) throws IOException, SQLException, XMLStreamException;
}
