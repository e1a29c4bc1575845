package memento;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for the console interface
 */
public class ConsoleUtils {
    /**
     * Returns bare file names without directories, in list order, for progress messages.
     */
    public static List<String> fileNames(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * Prompts user for answer and waits for response
     * @param question The question
     * @return {@code true} if user replies "y" or "yes"
     * @throws IOException if an I/O error occurs
     */
    public static boolean confirm(String question) throws IOException {
        // Matching ignores case and surrounding spaces; any other reply asks the question again.
        List<String> yesWords = Arrays.asList("y", "yes");
        List<String> noWords = Arrays.asList("n", "no");
        Boolean answer = null;
        // One reader serves every pass, so each reads the next reply; it stays open, since closing
        // it would close System.in.
        BufferedReader inReader = new BufferedReader(new InputStreamReader(System.in));
        while (answer == null) {
            System.out.println(question);
            String userReply = inReader.readLine();
            // At end of input readLine returns null, which counts as "no", since no later pass
            // could read a reply.
            userReply = userReply == null ? null : userReply.trim().toLowerCase();
            if (yesWords.contains(userReply)) {
                answer = true;
            } else if (userReply == null || noWords.contains(userReply)) {
                answer = false;
            }
        }
        return answer;
    }

    private static String describeSqlError(SQLException ex) {
        String message = ex.getMessage();
        // For error code 14 the " (out of memory)" suffix is dropped from the message.
        if (ex.getErrorCode() == 14) {
            message = message.replace(" (out of memory)", "");
        }
        // Strips a leading bracketed tag, for example "[SQLITE_ERROR] no such table" becomes "no
        // such table". The greedy match runs to the last ']' in the message.
        message = message.replaceAll("^\\[.*\\]\\s*", "");
        return message;
    }

    private static String describeMissingFile(FileNotFoundException ex) {
        // Removes that system suffix; a message with other wording passes through unchanged.
        return "File not found: " + StringUtils.replace(ex.getMessage(), " (The system cannot find the file specified)", "");
    }
    
    /**
     * Tries to build a user friendly description of an exception used to stop the program
     * @param ex The exception to describe
     * @return The description
     */
    public static String describeError(Exception ex) {
        String message;
        if (ex instanceof SQLException) {
            message = describeSqlError((SQLException) ex);
        } else if (ex instanceof FileNotFoundException) {
            message = describeMissingFile((FileNotFoundException) ex);
        } else {
            // This can be null for an exception that has no message.
            message = ex.getMessage();
        }
        return message;
    }

    /**
     * Writes a resource to the console output
     * @param resourceName The name of the item in the class path
     */
    public static void copyResourceToConsole(String resourceName) {
        try {
            // An IOException is rethrown unchecked, so callers need no handler.
            InputStream resource = ClassLoader.getSystemResourceAsStream(resourceName);
            try {
                IOUtils.copy(resource, System.out);
            } finally {
                resource.close();
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
