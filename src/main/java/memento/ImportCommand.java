/*
 * Builds or updates a cards database from a word list plus optional transcription, translation and
 * sound files. run records whether the cards file existed before BaseCommand.run opens it. process
 * then reads the words once and runs these steps in order: cards, removal of old data,
 * transcriptions, translations, sounds, finalization. The steps share the cached word list and the
 * existed flag. Translation groups 1 to 9 go to pages 2 to 10, and sound groups 1 to 9 go to pages
 * 1 to 9. Cards dropped at the end for lacking translations are counted for the summary.
 */
package memento;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.CommaParameterSplitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads words from setup files and stores cards in a database suitable for mobile application
 */
public class ImportCommand extends BaseCommand {

    /**
     * Each -tN option takes a comma-separated file list; its position in getTranslationLists, not
     * its name, fixes the page it is imported into.
     */
    @Parameter(names = {"--trans1", "--trans", "-t1", "-t"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles1 = new ArrayList<>();

    @Parameter(names = {"--trans2", "-t2"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles2 = new ArrayList<>();

    @Parameter(names = {"--trans3", "-t3"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles3 = new ArrayList<>();

    @Parameter(names = {"--trans4", "-t4"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles4 = new ArrayList<>();

    @Parameter(names = {"--trans5", "-t5"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles5 = new ArrayList<>();
    
    @Parameter(names = {"--trans6", "-t6"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles6 = new ArrayList<>();
    
    @Parameter(names = {"--trans7", "-t7"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles7 = new ArrayList<>();
    
    @Parameter(names = {"--trans8", "-t8"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles8 = new ArrayList<>();

    @Parameter(names = {"--trans9", "-t9"}, splitter = CommaParameterSplitter.class)
    private List<File> transFiles9 = new ArrayList<>();
    
    /**
     * Sound lists are numbered from page 1, so -s1 fills page 1 and -s9 fills page 9.
     */
    @Parameter(names = {"--sound1", "--sound", "-s1", "-s"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles1 = new ArrayList<>();

    @Parameter(names = {"--sound2", "-s2"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles2 = new ArrayList<>();

    @Parameter(names = {"--sound3", "-s3"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles3 = new ArrayList<>();

    @Parameter(names = {"--sound4", "-s4"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles4 = new ArrayList<>();

    @Parameter(names = {"--sound5", "-s5"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles5 = new ArrayList<>();

    @Parameter(names = {"--sound6", "-s6"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles6 = new ArrayList<>();
    
    @Parameter(names = {"--sound7", "-s7"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles7 = new ArrayList<>();
    
    @Parameter(names = {"--sound8", "-s8"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles8 = new ArrayList<>();
    
    @Parameter(names = {"--sound9", "-s9"}, splitter = CommaParameterSplitter.class)
    private List<File> soundFiles9 = new ArrayList<>();
    
    /**
     * All transcription files are passed together in a single call in importTranscriptions.
     */
    @Parameter(names = {"--tscript", "-ts"}, splitter = CommaParameterSplitter.class)
    public List<File> transcriptionFiles = new ArrayList<>();

    /**
     * Passed to setWords; when false, printSummary also prints a hint about this option.
     */
    @Parameter(names = {"--recreate-deleted", "-r"})
    public boolean recreateDeleted;

    /**
     * Stored only in finalizeDatabase, after the imports; prepareDatabase requires it when the
     * database holds no accent yet.
     */
    @Parameter(names = {"-a", "--accent"})
    public String accent;

    /**
     * Set in run before the database is opened, since opening can create the file; it decides
     * whether old data is purged and whether the summary says updated or created.
     */
    private boolean cardsFileExisted;
    
    /**
     * Filled from removeOrphans() in finalizeDatabase.
     */
    private int skippedCards; // Cards not saved due to lack of translations

    /**
     * Read once in process and reused by importCards and importTranscriptions.
     */
    private List<String> words;

    /**
     * Index i of this list is imported as page i + 2.
     */
    List<List<File>> getTranslationLists() {
        return Arrays.asList(transFiles1, transFiles2, transFiles3, transFiles4, transFiles5, transFiles6, transFiles7, transFiles8, transFiles9);
    }

    List<List<File>> getSoundLists() {
        return Arrays.asList(soundFiles1, soundFiles2, soundFiles3, soundFiles4, soundFiles5, soundFiles6, soundFiles7, soundFiles8, soundFiles9);
    }

    /**
     * Checks if given IANA accent tag is a valid locale.
     * @param accent The accent code
     * @return {@code true} if accent is valid
     */
    private boolean isValidAccent(String accent) {
        // Splits a tag such as "en-US" into lang "en", country "US" and variant "", and a bare
        // "en" leaves country empty.
        String[] accentParts = accent.split("-");
        String lang = accentParts.length > 0 ? accentParts[0] : "";
        String country = accentParts.length > 1 ? accentParts[1] : "";
        String variant = accentParts.length > 2 ? accentParts[2] : "";
        boolean valid;
        try {
            Locale parsedLocale = new Locale(lang, country, variant);
            // These calls throw MissingResourceException when a part has no three-letter ISO code,
            // which marks the accent invalid; an empty part returns an empty code instead of
            // throwing.
            parsedLocale.getISO3Language();
            parsedLocale.getISO3Country();
            valid = true;
        } catch (MissingResourceException e) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void validateArguments() {
        if (files.size() != 2) {
            throw new DictionaryException("2 parameters are required: the words list file and the cards file.");
        }
        // The .mc extension is only enforced for a new file; for "words.mc" the text after the
        // last dot is "mc", while an existing file with any name is accepted.
        if (!getSecondFile().exists()
                && !StringUtils.substringAfterLast(getSecondFile().getName(), ".").equals("mc")) {
            throw new DictionaryException("Cards file must have .mc extension");
        }
        checkFileExists(getFirstFile());
        if (accent != null && !isValidAccent(accent)) {
            throw new DictionaryException("Accent \"" + accent
                    + "\" is not valid. Please check the IANA registry for language and country codes");
        }
    }

    @Override
    protected void prepareDatabase(Dictionary database) throws SQLException {
        // -a may be left out only when database.getAccent() is not null.
        if (accent == null && database.getAccent() == null) {
            throw new DictionaryException("Please specify the Text-to-Speech accent (the -a parameter)");
        }
    }

    @Override
    protected void printUsage() {
        ConsoleUtils.copyResourceToConsole("import.txt");
    }

    void importCards(Dictionary database) throws SQLException {
        print("Importing cards from " + getFirstFile().getName() + " ... ");
        database.setWords(words, recreateDeleted);
        printOk();
    }

    void clearExistingData(Dictionary database) throws SQLException {
        if (cardsFileExisted) {
            print("Removing old data ... ");
            database.purge();
            printOk();
        }
    }

    void importTranscriptions(Dictionary database) throws FileNotFoundException, SQLException, XMLStreamException {
        if (transcriptionFiles.isEmpty()) {
            print("Creating questions ... ");
        } else {
            print("Importing transcriptions from " + StringUtils.join(ConsoleUtils.fileNames(transcriptionFiles), ", ") + " ... ");
        }
        // The words are passed even without transcription files, which the message reports as
        // creating questions.
        database.importTranscriptions(words, transcriptionFiles);
        printOk();
    }

    void importTranslations(Dictionary database) throws FileNotFoundException, SQLException, XMLStreamException {
        // Page 1 is where CardDatabase stores questions, so translations start at page 2.
        int page = 2;
        for (List<File> files : getTranslationLists()) {
            if (!files.isEmpty()) {
                print("Importing translations from " + StringUtils.join(ConsoleUtils.fileNames(files), ", ") + " ... ");
                for (File file : files) {
                    database.importDefinitions(page, file);
                }
                printOk();
            }
            // The page advances even for empty lists, so each option keeps a fixed page; for
            // example, -t3 used alone still fills page 4.
            page++;
        }
    }

    void importSounds(Dictionary database) throws IOException, SQLException {
        int page = 1;
        for (List<File> files : getSoundLists()) {
            if (!files.isEmpty()) {
                print("Importing sounds from " + StringUtils.join(ConsoleUtils.fileNames(files), ", ") + " ... ");
                for (File file : files) {
                    database.importMedia(page, file);
                }
                printOk();
            }
            // As with translations, empty sound lists still use up their page number.
            page++;
        }
    }

    public void printSummary() {
        System.out.println();
        if (cardsFileExisted) {
            System.out.print("File " + getSecondFile().getName() + " has been successfully updated.");
        } else {
            System.out.print("File " + getSecondFile().getName() + " has been successfully created.");
        }
        // With no skipped cards, a bare newline ends the line that the message above left open.
        if (skippedCards > 0) {
            System.out.println(String.format(" %d cards have been skipped (no translations found)", skippedCards));
        } else {
            System.out.println();
        }
        if (!recreateDeleted) {
            System.out.println("Words removed in the mobile application were skipped. To force recreation of deleted words add the \"--recreate-deleted\" option");
        }
    }

    public void finalizeDatabase(Dictionary database) throws SQLException {
        print("Finalizing ... ");
        // A null accent keeps whatever accent the database already holds.
        if (accent != null) {
            database.setAccent(accent);
        }
        // The cards removed here for having no translation page are reported as skipped.
        skippedCards = database.removeOrphans();
        database.compact();
        printOk();
    }

    @Override
    public void run() throws IOException, SQLException, XMLStreamException {
        // getSecondFile is null with fewer than two arguments; BaseCommand.run then prints usage
        // for none and validateArguments rejects one.
        cardsFileExisted = getSecondFile() != null && getSecondFile().exists();
        super.run();
    }

    /**
     * Steps run in a fixed order, and words must be cached first because importCards and
     * importTranscriptions read it.
     */
    @Override
    public void process(Dictionary database) throws IOException, SQLException, XMLStreamException {
        // Cache words
        words = WordFiles.readWords(getFirstFile());

        // Execute all steps
        importCards(database);
        clearExistingData(database);
        importTranscriptions(database);
        importTranslations(database);
        importSounds(database);
        finalizeDatabase(database);
        
        printSummary();
    }
}
