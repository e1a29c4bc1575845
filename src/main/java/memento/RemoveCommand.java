/*
 * Deletes the words listed in a text file from an existing cards database, then compacts the
 * database and reports how many cards were removed. It asks for confirmation unless --force is
 * given, and both arguments must name existing files.
 */
package memento;

import com.beust.jcommander.Parameter;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Removes words listed in a text file from the mobile application.
 */
public class RemoveCommand extends BaseCommand {

    @Parameter(names = {"--force", "-f"})
    public boolean force = false;

    @Override
    protected void validateArguments() {
        if (files.size() != 2) {
            throw new DictionaryException("2 parameters are required: the file containing words to remove and the cards file");
        }
        checkFileExists(getFirstFile());
        checkFileExists(getSecondFile());
    }

    @Override
    protected void printUsage() {
        ConsoleUtils.copyResourceToConsole("remove.txt");
    }

    @Override
    public void process(Dictionary database) throws IOException, SQLException {
        // A no, or end of input, returns before any change or output, and BaseCommand.run still
        // closes the database.
        if (!force && !ConsoleUtils.confirm("Do you want to remove words listed in " + getFirstFile().getName() + "? [yes/no]")) {
            return;
        }
        print("Removing cards listed in " + getFirstFile().getName() + " ... ");
        // The reported count is whatever deleteWords returns for the listed words.
        int removedCards = database.deleteWords(WordFiles.readWords(getFirstFile()));
        printOk();
        print("Finalizing ... ");
        database.compact();
        printOk();
        System.out.println();
        System.out.println(removedCards + " cards have been removed from " + getSecondFile().getName());
    }
}
