package memento;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Access to the SQLite database used by the application
 */
public class CardDatabase implements Closeable {
    /**
     * The single connection runs with auto-commit off, so writes since the last commit() are not
     * persisted until it is called; only optimize() turns auto-commit back on.
     */
    private final Connection connection;

    private Statement statement;

    private PreparedStatement selectConfigStatement;

    private PreparedStatement updateConfigStatement;

    private PreparedStatement selectAllKeysStatement;

    private PreparedStatement selectDeletedKeysStatement;

    private PreparedStatement selectActiveKeysStatement;

    private PreparedStatement selectUnpagedKeysStatement;

    private PreparedStatement deleteAllCardsStatement;

    private PreparedStatement insertActiveCardStatement;

    private PreparedStatement insertDeletedCardStatement;

    private PreparedStatement deleteActiveCardStatement;

    private PreparedStatement markCardDeletedStatement;

    private PreparedStatement deleteAllPagesStatement;

    private PreparedStatement deletePageStatement;

    private PreparedStatement insertQuestionStatement;

    private PreparedStatement insertTranslationStatement;

    private PreparedStatement insertSoundStatement;

    private PreparedStatement deleteOrphanCardsStatement;

    private PreparedStatement deleteOrphanPagesStatement;

    public CardDatabase(File file) throws SQLException {
        // The SQLite driver creates the file when it does not exist, so a new path opens as an
        // empty database that createSchema then fills.
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        // With auto-commit off, every write until the next commit() belongs to one transaction.
        connection.setAutoCommit(false);
        statement = connection.createStatement();
        // The schema must exist before prepareStatements runs, because SQLite fails to prepare a
        // statement that names a missing table.
        createSchema();
        prepareStatements();
    }

    /**
     * Saves any changes made to the database
     * @throws SQLException if an error occurs
     */
    public void commit() throws SQLException {
        connection.commit();
    }

    private void createSchema() throws SQLException {
        // status holds 'a' for a retained card and 'd' for a card removed in the mobile
        // application; no other value is written by this class.
        statement.executeUpdate("create table if not exists cards (key text primary key asc, status text)");
        statement.executeUpdate("create table if not exists reps (key text, time integer, result integer)");
        // One card has several rows here: the question (type 'q', page 1), translations (type 'a')
        // and sounds (type 's') with their page numbers. content has no declared type, so it holds
        // text or blob data.
        statement.executeUpdate("create table if not exists pages(key text , page integer, content, type text)");
        // The index on key serves the per-key deletes and the "key not in" subqueries.
        statement.executeUpdate("create index if not exists pages_key_idx on pages(key)");
        statement.executeUpdate("create table if not exists config(name text primary key, value)");
        // "insert or ignore" seeds the defaults only on first creation; reopening an existing file
        // keeps the stored values. topItem starts at 0 and accent at NULL.
        statement.executeUpdate("insert or ignore into config values ('topItem', 0),('accent', NULL)");
        // Committed here so the schema and the defaults persist even if the caller never commits.
        commit();
    }

    /**
     * Precompiles SQL statements
     * @throws SQLException if an error occurs
     */
    public void prepareStatements() throws SQLException {
        this.selectConfigStatement = connection.prepareStatement("select value from config where name =?");
        this.updateConfigStatement = connection.prepareStatement("update config set value = ? where name =?");
        // Ordering by rowid returns keys in insertion order, which the LinkedHashSet in queryKeys
        // preserves.
        this.selectAllKeysStatement = connection.prepareStatement("select key from cards order by rowid");
        this.selectDeletedKeysStatement = connection.prepareStatement("select key from cards where status = 'd' order by rowid");
        this.selectActiveKeysStatement = connection.prepareStatement("select key from cards where status = 'a' order by rowid");
        // Parameter 1 is the page number and parameter 2 the page type; the result is the retained
        // keys with no row of that page and type.
        this.selectUnpagedKeysStatement = connection.prepareStatement("select key from cards where status = 'a' and key not in (select c.key from pages c where c.page=? and c.type=?)");
        this.deleteAllCardsStatement = connection.prepareStatement("delete from cards");
        // A plain insert: a key that already exists breaks the primary key and throws
        // SQLException.
        this.insertActiveCardStatement = connection.prepareStatement("insert into cards values (?, 'a')");
        // "or ignore" leaves an existing card untouched, whether it is retained or deleted.
        this.insertDeletedCardStatement = connection.prepareStatement("insert or ignore into cards values (?, 'd')");
        // Only retained cards are deleted; a card already marked 'd' stays, so it adds nothing to
        // the count.
        this.deleteActiveCardStatement = connection.prepareStatement("delete from cards where status='a' and key = ?");
        // The status<>'d' condition makes a repeated call return 0 for keys that are already
        // deleted.
        this.markCardDeletedStatement = connection.prepareStatement("update cards set status ='d' where status<>'d' and key = ?");
        this.deleteAllPagesStatement = connection.prepareStatement("delete from pages");
        this.deletePageStatement = connection.prepareStatement("delete from pages where key = ?");
        this.insertQuestionStatement = connection.prepareStatement("insert into pages values (?, 1, ?, 'q')");
        this.insertTranslationStatement = connection.prepareStatement("insert into pages values (?, ?, ?, 'a')");
        this.insertSoundStatement = connection.prepareStatement("insert into pages values (?, ?, ?, 's')");
        // A retained card with no translation page of any number counts as an orphan.
        this.deleteOrphanCardsStatement = connection.prepareStatement("delete from cards where key not in (select key from pages where type='a') and status = 'a'");
        // This also drops the pages of cards marked 'd', because only keys with status 'a' are
        // kept.
        this.deleteOrphanPagesStatement = connection.prepareStatement("delete from pages where key not in (select key from cards where status='a')");
    }

    /**
     * Returns null both for an unknown name and for a stored NULL.
     */
    private Object getConfig(String name) throws SQLException {
        selectConfigStatement.setString(1, name);
        ResultSet rows = selectConfigStatement.executeQuery();
        try {
            return rows.next() ? rows.getObject(1) : null;
        } finally {
            rows.close();
        }
    }

    /**
     * Update only: a name that createSchema did not seed matches no row, and the value is not
     * stored.
     */
    private void setConfig(String name, Object value) throws SQLException {
        updateConfigStatement.setObject(1, value);
        updateConfigStatement.setString(2, name);
        updateConfigStatement.executeUpdate();
    }

    /**
     * Gets the stored index of the top item
     * @return The index of the top item
     * @throws SQLException if an error occurs
     * @see #setTopItem 
     */
    public int getTopItem() throws SQLException {
        // Unboxing throws NullPointerException if the stored value is NULL; the seeded default is
        // 0.
        return (Integer) getConfig("topItem");
    }

    /**
     * Stores the index of the top item
     * @param topItem The index to save
     * @throws SQLException if an error occurs
     */
    public void setTopItem(int topItem) throws SQLException {
        setConfig("topItem", topItem);
    }

    /**
     * Gets the text-to-speech accent used by the application
     * @return The accent or {@code null} if not found
     * @throws SQLException if an error occurs 
     */
    public String getAccent() throws SQLException {
        return (String) getConfig("accent");
    }

    /**
     * Stores the text-to-speech accent used by the application
     * @param accent The accent to save
     * @throws SQLException if an error occurs
     */
    public void setAccent(String accent) throws SQLException {
        setConfig("accent", accent);
    }

    /**
     * Keys come back in query order with duplicates dropped. The commit afterwards also commits
     * any writes pending on the connection.
     */
    public LinkedHashSet<String> queryKeys(PreparedStatement statement) throws SQLException {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        ResultSet rows = statement.executeQuery();
        try {
            while (rows.next()) {
                keys.add(rows.getString(1));
            }
        } finally {
            rows.close();
        }
        commit();
        return keys;
    }

    /**
     * Gets the words marked as "retained" in the mobile application
     * @return The keys retained
     * @throws SQLException if an error occurs
     */
    public LinkedHashSet<String> getActiveKeys() throws SQLException {
        return queryKeys(selectActiveKeysStatement);
    }

    /**
     * Gets the words marked as "removed" in the mobile application
     * @return The keys deleted
     * @throws SQLException if an error occurs 
     */
    public LinkedHashSet<String> getDeletedKeys() throws SQLException {
        return queryKeys(selectDeletedKeysStatement);
    }

    /**
     * Gets the words existing in the mobile application
     * @return The keys
     * @throws SQLException if an error occurs
     */
    public LinkedHashSet<String> getAllKeys() throws SQLException {
        return queryKeys(selectAllKeysStatement);
    }
    
    /**
     * Unlike queryKeys, this does not commit, and the HashSet keeps no order.
     */
    private Set<String> findMissingKeys(int page, String type) throws SQLException {
        selectUnpagedKeysStatement.setInt(1, page);
        selectUnpagedKeysStatement.setString(2, type);
        Set<String> keys = new HashSet<>();
        ResultSet rows = selectUnpagedKeysStatement.executeQuery();
        try {
            while (rows.next()) {
                keys.add(rows.getString(1));
            }
        } finally {
            rows.close();
        }
        return keys;
    }
    
    /**
     * Finds retained words without a translation on the given page
     * @param page The page number
     * @return The words left
     * @throws SQLException if an error occurs
     */
    public Set<String> findKeysMissingTranslation(int page) throws SQLException {
        return findMissingKeys(page, "a");
    }

    /**
     * Finds retained words without a sound recording on the given page
     * @param page The page number
     * @return The words left
     * @throws SQLException if an error occurs
     */
    public Set<String> findKeysMissingSound(int page) throws SQLException {
        return findMissingKeys(page, "s");
    }

    /**
     * Removes given words from retained words list
     * @param keys The keys to remove
     * @return The # of keys actually removed
     * @throws SQLException if an error occurs
     */
    public int deleteCards(Collection<String> keys) throws SQLException {
        // count sums the affected rows, so an unknown key or one already marked deleted adds 0.
        // Nothing is committed here.
        int count = 0;
        for (String key : keys) {
            deleteActiveCardStatement.setString(1, key);
            count += deleteActiveCardStatement.executeUpdate();
        }
        return count;
    }

    /**
     * Adds given words to removed word list
     * @param keys The keys to add
     * @throws SQLException if an error occurs 
     */
    public void insertDeletedCards(Collection<String> keys) throws SQLException {
        // Keys that already have a card are skipped by the "insert or ignore".
        for (String key : keys) {
            insertDeletedCardStatement.setString(1, key);
            insertDeletedCardStatement.executeUpdate();
        }
    }

    /**
     * Returns how many cards were switched to 'd'; keys with no card, or already deleted, add 0.
     */
    public int markCardsDeleted(Collection<String> keys) throws SQLException {
        int count = 0;
        for (String key : keys) {
            markCardDeletedStatement.setString(1, key);
            count += markCardDeletedStatement.executeUpdate();
        }
        return count;
    }

    /**
     * Deletes current retained words and inserts given words
     * @param keys The keys to insert
     * @throws SQLException if an error occurs
     */
    public void replaceCards(Collection<String> keys) throws SQLException {
        // This removes deleted cards as well, so earlier 'd' markers are lost. A key repeated in
        // the collection makes its second insert throw.
        deleteAllCardsStatement.executeUpdate();
        for (String key : keys) {
            insertActiveCardStatement.setString(1, key);
            insertActiveCardStatement.executeUpdate();
        }
    }

    /**
     * Removes all of the pages (translations / sound recordings) from the database
     * @throws SQLException if an error occurs
     */
    public void clearPages() throws SQLException {
        deleteAllPagesStatement.executeUpdate();
    }

    /**
     * Removes from database the pages associated with given words
     * @param keys The words to delete
     * @throws SQLException if an error occurs
     */
    public void deletePages(Collection<String> keys) throws SQLException {
        // Removes pages of every type and page number for each key.
        for (String key : keys) {
            deletePageStatement.setString(1, key);
            deletePageStatement.executeUpdate();
        }
    }

    /**
     * Adds to database a question
     * @param key The word associated with the question
     * @param content The question
     * @throws SQLException if an error occurs
     */
    public void insertQuestion(String key, String content) throws SQLException {
        // A question is always stored as page 1 with type 'q'.
        insertQuestionStatement.setString(1, key);
        insertQuestionStatement.setString(2, content);
        insertQuestionStatement.executeUpdate();
    }

    /**
     * Adds to database a translation / list of words
     * @param key The word to translate
     * @param page The page number
     * @param content The translations in HTML format
     * @throws SQLException if an error occurs
     */
    public void insertTranslation(String key, int page, String content) throws SQLException {
        insertTranslationStatement.setString(1, key);
        insertTranslationStatement.setInt(2, page);
        insertTranslationStatement.setString(3, content);
        insertTranslationStatement.executeUpdate();
    }

    /**
     * Adds to database a sound recording
     * @param key The word that is audio recorded
     * @param page The page number
     * @param content The sound data, or {@code null}
     * @throws IOException if an error occurs
     * @throws SQLException if an error occurs
     */
    public void insertSound(String key, int page, InputStream content) throws IOException, SQLException {
        insertSoundStatement.setString(1, key);
        insertSoundStatement.setInt(2, page);
        // A null stream stores a NULL blob, so the page row still exists.
        if (content == null) {
            insertSoundStatement.setNull(3, Types.BLOB);
        } else {
            // The whole stream is read into memory before binding; this method does not close the
            // stream.
            insertSoundStatement.setBytes(3, IOUtils.toByteArray(content));
        }
        insertSoundStatement.executeUpdate();
    }

    /**
     * Removes all of the retained words without a translation page, then the pages of words no longer retained
     * @return The number of items deleted from the retained words list
     * @throws SQLException if an error occurs 
     */
    public int removeOrphans() throws SQLException {
        // Order matters: orphan cards are removed first so that the second statement also drops
        // their pages.
        int count = deleteOrphanCardsStatement.executeUpdate();
        deleteOrphanPagesStatement.executeUpdate();
        return count;
    }

    /**
     * Switches to auto-commit, analyzes the database and reclaims free disk space.
     * @throws SQLException if an error occurs
     */
    public void optimize() throws SQLException {
        // From here on each statement commits by itself; SQLite does not allow VACUUM inside an
        // open transaction.
        this.connection.setAutoCommit(true);
        statement.executeUpdate("analyze");
        statement.executeUpdate("vacuum");
        statement.execute("PRAGMA journal_mode = DELETE");
        statement.execute("PRAGMA mmap_size = 0");
        statement.execute("PRAGMA synchronous = FULL");
    }

    @Override
    public void close() {
        // The SQLException is wrapped in an unchecked exception, so close() declares no checked
        // exception.
        try {
            connection.close();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
