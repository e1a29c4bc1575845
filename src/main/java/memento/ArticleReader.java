/*
 * Splits a UTF-8 text file into sections headed ARTICLE:, TRANSCRIPTION: or TRANSLATION:, skipping
 * any byte order mark. It then groups each ARTICLE: section with the sections after it into one
 * Article. readSection finds the next header and takes the text up to the following header as that
 * section's body. readArticle keeps one section of lookahead in pending, so the ARTICLE: header
 * that ends one article begins the next call. Iteration is handed to DictionaryArticleIterator,
 * and close releases the scanner and its file.
 */
package memento;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Scanner;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Reads dictionary entries from a text file.
 * <p>
 * Sections start with ARTICLE:, TRANSCRIPTION: or TRANSLATION:. Translation text is HTML-escaped before processing.
 * </p>
 */
public class ArticleReader implements Closeable, TermSource<Article> {
    protected Scanner scanner;

    /**
     * The section read ahead but not yet used; it is null before the first read and once no header
     * remains.
     */
    protected TypedHeader pending = null;

    public ArticleReader(File file) throws FileNotFoundException {
        scanner = new Scanner(new BOMInputStream(new FileInputStream(file)), "utf-8");
        // The delimiter is the header pattern itself, so once readSection has consumed a header,
        // next() returns only the body up to the following header; (?m) lets ^ match at every line
        // start.
        scanner.useDelimiter("(?m)((^\\s*ARTICLE:)|(^\\s*TRANSCRIPTION:)|(^\\s*TRANSLATION:))");
    }

    protected TypedHeader readSection() {
        // A horizon of 0 searches the rest of the input with no limit, so any text before the
        // first header is skipped.
        String sectionDelimiter = scanner.findWithinHorizon("(?m)((^\\s*ARTICLE:)|(^\\s*TRANSCRIPTION:)|(^\\s*TRANSLATION:))", 0);

        TypedHeader result;
        if (sectionDelimiter != null) {
            result = new TypedHeader();

            // Trimming drops the whitespace and line breaks matched by \s* so the exact header
            // comparisons below can match.
            sectionDelimiter = sectionDelimiter.trim();
            if (sectionDelimiter.equals("ARTICLE:")) {
                result.type = ArticleKind.ARTICLE;
            } else if (sectionDelimiter.equals("TRANSCRIPTION:")) {
                result.type = ArticleKind.TRANSCRIPTION;
            } else if (sectionDelimiter.equals("TRANSLATION:")) {
                result.type = ArticleKind.TRANSLATION;
            }

            // A header at the very end of the file gets an empty body; for "ARTICLE:
            // cat\nTRANSLATION: feline" the first call returns ARTICLE with text "cat".
            result.text = scanner.hasNext() ? scanner.next().trim() : "";
        } else {
            result = null;
        }
        return result;
    }

    protected Article readArticle() {
        // Skips leading sections until an ARTICLE: header is pending.
        while (scanner.hasNext() && (pending == null || pending.type != ArticleKind.ARTICLE)) {
            pending = readSection();
        }
        Article article;
        // null marks the end of input; so does a section left over with no ARTICLE: header.
        if (pending == null || pending.type != ArticleKind.ARTICLE) {
            article = null;
        } else {
            article = new Article();
            article.text = pending.text.trim();
            // Collects the following sections until the next ARTICLE: header or the end; that
            // header stays in pending for the next call.
            pending = readSection();
            while (pending != null && pending.type != ArticleKind.ARTICLE) {
                switch (pending.type) {
                    case TRANSCRIPTION:
                        article.transcriptions.add(pending.text);
                        break;
                    case TRANSLATION:
                        // Escaping happens before HtmlText.toHtmlText, so <, > and & in the source
                        // reach the stored definition as entities.
                        String html = StringEscapeUtils.escapeHtml4(pending.text.trim());
                        html = HtmlText.toHtmlText(html);
                        article.definitions.add(html);
                        break;
                    default:
                        break;
                }
                pending = readSection();
            }
        }
        return article;
    }
    
    @Override
    public Iterator<Article> iterator() {
        return new DictionaryArticleIterator(this);
    }

    @Override
    public void close() {
        scanner.close();
    }
}
