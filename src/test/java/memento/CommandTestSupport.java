/*
 * Base class for the command tests. Each test gets a fresh temporary folder and writes its input
 * files into it. It then either runs the whole program through EntryPoint.main with System.out
 * captured, or runs one parsed command directly to get its error text, and finally reads or
 * changes the SQLite cards file over JDBC. importCards always reuses the names cards.mc, all.txt
 * and dict.txt inside that folder.
 */
package memento;

import com.beust.jcommander.JCommander;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Files, console capture and database reads shared by the command tests.
 */
public abstract class CommandTestSupport {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so tests share no
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a UTF-8 file under the temporary folder, one argument a line.
     */
    protected File write(String name, String... lines) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Creating the parent folders lets names such as "sounds/Cat.wav" be written.
        file.getParentFile().mkdirs();
        // Each line, the last one included, ends with the platform line separator. This is why the
        // tests expect results built with String.format("%n").
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    protected String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String[] toArgs(Object... args) {
        List<String> texts = new ArrayList<>();
        for (Object arg : args) {
            // Files are passed by their path as given, not the absolute path; any other argument
            // is passed through toString.
            texts.add(arg instanceof File ? ((File) arg).getPath() : arg.toString());
        }
        return texts.toArray(new String[0]);
    }

    /**
     * Runs the program as the command line does and returns what it printed.
     */
    protected String run(Object... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The capturing stream uses the platform default charset, and the bytes are decoded with
        // that same charset on return.
        System.setOut(new PrintStream(out, true));
        try {
            EntryPoint.main(toArgs(args));
        } finally {
            // Restored in finally so that an exception from main does not leave later output going
            // into the buffer.
            System.setOut(console);
        }
        return new String(out.toByteArray());
    }

    /**
     * Imports a new cards file holding the given words, each with a translation.
     */
    protected File importCards(String... words) throws IOException {
        List<String> articles = new ArrayList<>();
        for (String word : words) {
            // importCards("cat") writes "ARTICLE: cat" and "TRANSLATION: cat!", so every word gets
            // a translation page.
            articles.add("ARTICLE: " + word);
            articles.add("TRANSLATION: " + word + "!");
        }
        File cards = new File(folder.getRoot(), "cards.mc");
        run("import", write("all.txt", words), cards, "-a", "en-US", "-t", write("dict.txt", articles.toArray(new String[0])));
        return cards;
    }

    /**
     * Runs a command with the given arguments and returns the error the program would report.
     */
    protected String failure(BaseCommand command, Object... args) {
        // A parse error from JCommander is thrown outside the try. It fails the test instead of
        // being returned as a message.
        new JCommander(command).parse(toArgs(args));
        try {
            command.run();
        } catch (Exception ex) {
            return ConsoleUtils.describeError(ex);
        }
        // A command that finishes normally fails the test.
        throw new AssertionError("No error");
    }

    /**
     * Returns each row of the query as its columns joined by "|".
     */
    protected List<String> query(File cards, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        Connection connection = DriverManager.getConnection("jdbc:sqlite:" + cards.getAbsolutePath());
        try {
            ResultSet result = connection.createStatement().executeQuery(sql);
            while (result.next()) {
                List<String> columns = new ArrayList<>();
                // JDBC columns are numbered from 1. A NULL column reads as null, and
                // StringUtils.join writes it as an empty string, so a row reads like "cat|a".
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    columns.add(result.getString(i));
                }
                rows.add(StringUtils.join(columns, "|"));
            }
        } finally {
            connection.close();
        }
        return rows;
    }

    protected void execute(File cards, String sql) throws SQLException {
        // Used to change a cards file the way the application would, for example marking a card
        // removed with status 'd'.
        Connection connection = DriverManager.getConnection("jdbc:sqlite:" + cards.getAbsolutePath());
        try {
            Statement statement = connection.createStatement();
            statement.executeUpdate(sql);
        } finally {
            connection.close();
        }
    }
}
