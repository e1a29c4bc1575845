/*
 * Keeps a word list as cards in a CardDatabase opened from the given file, and fills those cards
 * with questions, translations and sounds read from dictionary files and sound folders. Words are
 * keyed by their lowercase form, built by groupByLowercase, so different spellings of one word
 * fold into the same key. Methods that can drop or reorder active keys first take a snapshot of
 * db.getActiveKeys, then call updateTopItem before committing, so the stored top item count
 * follows the new order. Import methods pick a reader for each file with openReader and write
 * through db, committing once at the end.
 */
package memento;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class Dictionary implements Closeable {

  /**
   * Shared by every method; most public methods end with db.commit, and close passes straight to
   * db.close.
   */
  protected CardDatabase db;

  public Dictionary(File file) throws SQLException {
    db = new CardDatabase(file);
  }

  // Recomputes the top item count: the number of leading active keys that
  // were among the top items of the given previous ordering.
  private void updateTopItem(LinkedHashSet<String> orderedKeys) throws SQLException {
    // Example: topItem is 3 and the previous order was a, b, c, d, so topItems is {a, b, c}; if
    // the active keys are now b, a, e, c, counting stops at e and the new value is 2.
    int topItem = db.getTopItem();
    Set<String> topItems = new HashSet<>();
    for (String key : orderedKeys) {
      // The size check comes before the add, so at most topItem keys are collected, and a topItem
      // of 0 collects none and yields 0.
      if (topItems.size() >= topItem) {
        break;
      }
      topItems.add(key);
    }

    int numPinned = 0;
    // Counting stops at the first key outside the old top set, so only an unbroken leading run is
    // counted.
    for (String key : db.getActiveKeys()) {
      if (topItems.contains(key)) {
        numPinned++;
      } else {
        break;
      }
    }
    db.setTopItem(numPinned);
  }

  public String getAccent() throws SQLException {
    return db.getAccent();
  }

  public void setAccent(String accent) throws SQLException {
    db.setAccent(accent);
    db.commit();
  }

  /**
   * Keys come from String.toLowerCase under the default locale; the map keeps first-seen key order
   * and lists every original spelling, duplicates included, so "Cat", "cat", "Dog" gives cat with
   * [Cat, cat] and dog with [Dog].
   */
  LinkedHashMap<String, List<String>> groupByLowercase(Collection<String> words) {
    LinkedHashMap<String, List<String>> normalized = new LinkedHashMap<>();
    for (String word : words) {
      String normalizedWord = word.toLowerCase();
      if (!normalized.containsKey(normalizedWord)) {
        normalized.put(normalizedWord, new ArrayList<String>());
      }
      normalized.get(normalizedWord).add(word);
    }
    return normalized;
  }

  /**
   * Returns the key set of a fresh map, so the keys are in first-seen order, and removing from the
   * set changes only that throwaway map.
   */
  public Set<String> normalizeKeys(Collection<String> words) {
    return groupByLowercase(words).keySet();
  }

  // Sets the list of words in the databases, reordering the existing cards
  // as needed.
  public void setWords(Collection<String> words, boolean recreateDeleted) throws SQLException {
    // Both snapshots are taken before replaceCards, so the old order and the old deleted set are
    // still available after the replacement.
    LinkedHashSet<String> orderedKeys = db.getActiveKeys();
    LinkedHashSet<String> deletedKeys = db.getDeletedKeys();
    db.replaceCards(normalizeKeys(words));
    // Only the call to markCardsDeleted depends on recreateDeleted; insertDeletedCards runs in
    // both cases.
    if (!recreateDeleted) {
      db.markCardsDeleted(deletedKeys);
    }
    db.insertDeletedCards(deletedKeys);
    updateTopItem(orderedKeys);
    db.commit();
  }

  public void purge() throws SQLException {
    db.clearPages();
    db.commit();
  }

  // Returns the number of deleted cards.
  public int deleteWords(Collection<String> words) throws SQLException {
    // The order is captured before anything is deleted, so updateTopItem can compare the old order
    // with what remains.
    LinkedHashSet<String> orderedKeys = db.getActiveKeys();
    Set<String> normalizedWords = normalizeKeys(words);
    // Pages go before cards for the same lowercase keys; the returned count is whatever
    // deleteCards reports.
    db.deletePages(normalizedWords);
    int rowCount = db.deleteCards(normalizedWords);
    updateTopItem(orderedKeys);
    db.commit();
    return rowCount;
  }

  /**
   * Deletes each key from getAllKeys whose lowercase form is absent from the lowercased words; for
   * example, keys {a, b, c} with words ["B"] delete {a, c}. removeAll is applied directly to the
   * set that getAllKeys returns.
   */
  public int removeExcept(Collection<String> words) throws SQLException {
    Set<String> deletables = db.getAllKeys();
    deletables.removeAll(normalizeKeys(words));
    return deleteWords(deletables);
  }

  /**
   * The reader is chosen from the file name alone, and any type other than TEXT or XDXF throws
   * IllegalArgumentException before a reader is built.
   */
  TermSource<? extends Term> openReader(File file) throws FileNotFoundException, XMLStreamException {
    TermSource<? extends Term> reader = null;
    switch (DictionaryType.fromFileName(file.getName())) {
      case TEXT:
        reader = new ArticleReader(file);
        break;
      case XDXF:
        reader = new XdxfArticleReader(file);
        break;
      default:
        throw new IllegalArgumentException("Dictionaries must be text or XDXF files");
    }
    return reader;
  }

  /**
   * Capitalizes each spelling and removes duplicates through a LinkedHashSet, so ["cat", "Cat"]
   * becomes a single "Cat". The joined headwords are bolded, and each transcription follows on its
   * own line in small type inside square brackets. All text is HTML-escaped first.
   */
  private String buildHtml(List<String> headwords, Collection<String> transcriptions) {
    LinkedHashSet<String> orderedHeadwords = new LinkedHashSet<>();
    for (String headword : headwords) {
      orderedHeadwords.add(StringUtils.capitalize(headword));
    }

    String question = "";
    question += "<b>" + StringEscapeUtils.escapeHtml4(StringUtils.join(orderedHeadwords, ", ")) + "</b>";

    for (String transcription : transcriptions) {
      question += "<br>\n<small><font color='transcription'>" + StringEscapeUtils.escapeHtml4("[" + transcription + "]") + "</font></small>";
    }
    return question;
  }

  /**
   * Spellings that share a lowercase key, such as "Cat" and "cat", produce one question that shows
   * both; a single commit follows all the inserts.
   */
  void insertQuestions(Collection<String> headwords, Map<String, LinkedHashSet<String>> transcriptionMap) throws SQLException {
    Map<String, List<String>> aliases = groupByLowercase(headwords);
    for (String headword : aliases.keySet()) {
      // transcriptionMap is looked up by the lowercase key. A headword without an entry gets a
      // question holding only its headwords.
      Collection<String> transcriptions = ObjectUtils.defaultIfNull(transcriptionMap.get(headword), new ArrayList<String>());
      db.insertQuestion(headword, buildHtml(aliases.get(headword), transcriptions));
    }
    db.commit();
  }

  /**
   * Entries with the same normalizedText merge into one insertion-ordered set, so a transcription
   * repeated across entries is kept only once.
   */
  protected Map<String, LinkedHashSet<String>> readTranscriptions(File file) throws FileNotFoundException, XMLStreamException {
    Map<String, LinkedHashSet<String>> transcriptions = new HashMap<>();
    for (Term entry : openReader(file)) {
      if (!transcriptions.containsKey(entry.normalizedText())) {
        transcriptions.put(entry.normalizedText(), new LinkedHashSet<String>());
      }
      transcriptions.get(entry.normalizedText()).addAll(entry.getTranscriptions());
    }
    return transcriptions;
  }

  public void importTranscriptions(Collection<String> headwords, List<File> files) throws FileNotFoundException, SQLException, XMLStreamException {
    Map<String, LinkedHashSet<String>> transcriptions = new HashMap<>();
    for (File transcriptionFile : files) {
      Map<String, LinkedHashSet<String>> newTranscriptions = readTranscriptions(transcriptionFile);
      for (String key : newTranscriptions.keySet()) {
        // Files are taken in list order, and a key keeps the first non-empty set it gets; a later
        // file only fills keys that are absent or empty so far. For example, file1 gives run with
        // {} and file2 gives run with {rʌn}, so run ends with {rʌn}.
        if (!transcriptions.containsKey(key) || transcriptions.get(key).isEmpty()) {
          transcriptions.put(key, newTranscriptions.get(key));
        }
      }
    }
    insertQuestions(headwords, transcriptions);
  }

  /**
   * Drops definitions that are blank once the line-break tags are removed, then separates the rest
   * with two line breaks; for example, ["a", " ", "b"] keeps a and b, and empty input gives "".
   */
  private String joinDefinitions(Collection<String> definitions) {
    String joinedDefinitions = "";
    if (!definitions.isEmpty()) {
      Collection<String> filteredDefinitions = new ArrayList<>();
      for (String definition : definitions) {
        if (StringUtils.isNotBlank(definition.replace("<br/>", ""))) {
          filteredDefinitions.add(definition);
        }
      }
      joinedDefinitions = StringUtils.join(filteredDefinitions, "<br/>\n<br/>\n");
    }
    return joinedDefinitions;
  }

  // Processes the keys that lack this translation in chunks, rereading the
  // dictionary file once per chunk.
  public void importDefinitions(int page, File dictionaryFile) throws FileNotFoundException, SQLException, XMLStreamException {
    Set<String> keys = db.findKeysMissingTranslation(page);
    final int chunkSize = 20000;
    // This is a ceiling division: 45000 keys give (45000 + 19999) / 20000 = 3 chunks, sized 20000,
    // 20000 and 5000.
    int numChunks = (keys.size() + chunkSize - 1) / chunkSize;

    for (int chunk = 0; chunk < numChunks; chunk++) {
      // Each pass takes the first keys of what remains, which is correct only because the
      // removeAll at the end of the loop drops the keys already handled.
      int currentChunkSize = Math.min(chunkSize, keys.size());
      Map<String, LinkedHashSet<String>> definitionMap = new HashMap<>(currentChunkSize);
      Iterator<String> keyIterator = keys.iterator();
      for (int i = 0; i < currentChunkSize; i++) {
        definitionMap.put(keyIterator.next(), new LinkedHashSet<String>());
      }

      // Only this chunk's keys are held in definitionMap while the file is read; entries for other
      // keys are skipped.
      for (Term entry : openReader(dictionaryFile)) {
        String key = entry.normalizedText();
        if (definitionMap.containsKey(key)) {
          definitionMap.get(key).addAll(entry.getTranslations());
        }
      }

      for (String key : definitionMap.keySet()) {
        String joinedDefinitions = joinDefinitions(definitionMap.get(key));
        // A key whose definitions all filter away gets no translation row, but it is still removed
        // from keys.
        if (StringUtils.isNotBlank(joinedDefinitions)) {
          db.insertTranslation(key, page, joinedDefinitions);
        }
      }
      keys.removeAll(definitionMap.keySet());
    }
    db.commit();
  }

  public void importMedia(int page, File folder) throws IOException, SQLException {
    // A missing folder, or a null result from listFiles, gives an empty lookup, so nothing is
    // inserted and only the commit runs.
    File[] soundFiles = folder.exists() ? folder.listFiles() : new File[0];
    List<File> soundFileList = (soundFiles == null) ? new ArrayList<File>() : Arrays.asList(soundFiles);
    Map<String, File> soundFileLookup = new HashMap<>(soundFileList.size());
    for (File soundFile : soundFileList) {
      // The lookup key is the trimmed, lowercased name without its last extension, so "
      // Apple.WAV" becomes "apple". With equal stems, the later listed file wins.
      String stem = StringUtils.substringBeforeLast(soundFile.getName().trim().toLowerCase(), ".");
      soundFileLookup.put(stem, soundFile);
    }

    // Only keys lacking a sound on this page that also have a matching file are inserted.
    Set<String> missingMediaKeys = new HashSet<>(db.findKeysMissingSound(page));
    missingMediaKeys.retainAll(soundFileLookup.keySet());
    for (String key : missingMediaKeys) {
      // Each stream is closed in finally even if insertSound throws; an exception skips the commit
      // after the loop.
      InputStream soundStream = new FileInputStream(soundFileLookup.get(key));
      try {
        db.insertSound(key, page, soundStream);
      } finally {
        soundStream.close();
      }
    }
    db.commit();
  }

  public int removeOrphans() throws SQLException {
    // The snapshot is taken before orphans are removed so that updateTopItem can compare the
    // orders.
    LinkedHashSet<String> orderedKeys = db.getActiveKeys();
    int numRemoved = db.removeOrphans();
    updateTopItem(orderedKeys);
    db.commit();
    return numRemoved;
  }

  /**
   * A state that none of the three cases matches returns null.
   */
  public LinkedHashSet<String> listWords(ArticleState state) throws SQLException {
    LinkedHashSet<String> words = null;
    switch (state) {
      case ACTIVE:
        words = db.getActiveKeys();
        break;
      case ALL:
        words = db.getAllKeys();
        break;
      case DELETED:
        words = db.getDeletedKeys();
        break;
      default:
        break;
    }
    return words;
  }

  public void compact() throws SQLException {
    db.optimize();
  }

  @Override
  public void close() {
    db.close();
  }
}
