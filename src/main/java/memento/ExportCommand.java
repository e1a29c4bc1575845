/*
 * Writes the words of an existing cards database to a text file in UTF-8, one word per line. The
 * --all and --removed flags choose which words are written, and by default the active ones are.
 * The --force flag skips the prompt that otherwise comes before an existing export file is
 * replaced.
 */
package memento;

import com.beust.jcommander.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashSet;

/**
 * Exports words from mobile application to text file.
 */
public class ExportCommand extends BaseCommand {

    @Parameter(names = {"--all", "-a"})
    boolean includeAll;

    @Parameter(names = {"--removed", "-r"})
    boolean includeRemoved;

    @Parameter(names = {"--force", "-f"})
    public boolean force = false;

    /**
     * Overridden so that the database BaseCommand.run opens is the first argument, the cards file,
     * while the second argument is the export target.
     */
    @Override
    protected File getSecondFile() {
        return files.get(0);
    }

    File getExportFile() {
        return files.get(1);
    }

    ArticleState selectScope() {
        ArticleState scope;
        if (includeAll) {
            scope = ArticleState.ALL;
        } else if (includeRemoved) {
            scope = ArticleState.DELETED;
        } else {
            scope = ArticleState.ACTIVE;
        }
        return scope;
    }

    @Override
    protected void validateArguments() {
        if (files.size() != 2) {
            throw new DictionaryException("2 parameters are required: the cards file and the export file");
        }
        // The two flags are rejected together because selectScope would otherwise quietly let
        // --all win.
        if (includeAll && includeRemoved) {
            throw new DictionaryException("You cannot specify both parameters --all and --removed");
        }
        checkFileExists(getSecondFile());
    }

    @Override
    protected void printUsage() {
        ConsoleUtils.copyResourceToConsole("export.txt");
    }

    @Override
    public void process(Dictionary database) throws IOException, SQLException {
        // The prompt is only shown when the file exists and --force is off; answering no writes
        // nothing and prints no count.
        if (!getExportFile().exists() || force
            || ConsoleUtils.confirm("Do you want to replace existing file " + getExportFile().getName() + "? [yes/no]")) {
            LinkedHashSet<String> exportedWords = database.listWords(selectScope());
            PrintWriter pw = new PrintWriter(getExportFile(), "utf-8");
            try {
                for (String word : exportedWords) {
                    pw.println(word);
                }
            } finally {
                pw.close();
            }
            System.out.println(exportedWords.size() + " articles have been exported into " + getExportFile().getName());
        }
    }
}
