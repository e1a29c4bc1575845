/*
 * Reads a words list file into its trimmed, non-blank lines. The bytes are decoded as UTF-8 after
 * any leading byte order mark is stripped. The single static method opens and closes its own
 * reader.
 */
package memento;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Reads the words lists given to the commands.
 */
public class WordFiles {

    /**
     * Reads a UTF-8 words list, one word or phrase a line.
     * @param file The words list
     * @return The trimmed, non-blank lines in file order
     * @throws IOException if an I/O error occurs, {@code FileNotFoundException} if the file is missing
     */
    public static List<String> readWords(File file) throws IOException {
        List<String> words = new ArrayList<>();
        // BOMInputStream drops a leading byte order mark. Duplicates and case are left to
        // Dictionary.normalizeKeys.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BOMInputStream(new FileInputStream(file)), "utf-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming turns "  dog  " into "dog". A line of only spaces trims to empty and is
                // skipped.
                line = line.trim();
                if (!line.isEmpty()) {
                    words.add(line);
                }
            }
        } finally {
            // Closing the BufferedReader also closes the wrapped streams. It sits in finally so
            // the file is released even when readLine throws.
            reader.close();
        }
        return words;
    }
}
