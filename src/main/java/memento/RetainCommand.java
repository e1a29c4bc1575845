/*
 * Keeps only the words listed in a text file in an existing cards database and removes all others.
 * It then compacts the database and reports how many cards were removed. It asks for confirmation
 * unless --force is given, and both arguments must name existing files.
 */
package memento;

import com.beust.jcommander.Parameter;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Removes from the mobile application every word that is not listed in a text file.
 */
public class RetainCommand extends BaseCommand {

    @Parameter(names = {"--force", "-f"})
    public boolean force = false;

    @Override
    protected void validateArguments() {
        if (files.size() != 2) {
            throw new DictionaryException("2 parameters are required: the file containing words to keep and the cards file");
        }
        checkFileExists(getFirstFile());
        checkFileExists(getSecondFile());
    }

    @Override
    protected void printUsage() {
        ConsoleUtils.copyResourceToConsole("retain.txt");
    }

    @Override
    public void process(Dictionary database) throws IOException, SQLException {
        // A no, or end of input, returns before any change or output, and BaseCommand.run still
        // closes the database.
        if (!force && !ConsoleUtils.confirm("Do you want to remove words except listed in " + getFirstFile().getName() + "? [yes/no]")) {
            return;
        }
        print("Removing all cards except listed in " + getFirstFile().getName() + " ... ");
        // The word list read here is the set to keep, and the count returned by removeExcept is
        // what gets reported.
        int removedCards = database.removeExcept(WordFiles.readWords(getFirstFile()));
        printOk();
        print("Finalizing ... ");
        database.compact();
        printOk();
        System.out.println();
        System.out.println(removedCards + " cards have been removed from " + getSecondFile().getName());
    }
}
