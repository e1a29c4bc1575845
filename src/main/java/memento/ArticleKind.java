/*
 * Kinds of article content: the whole article, a transcription or a translation.
 */
package memento;

public enum ArticleKind {
    ARTICLE,
    TRANSCRIPTION,
    TRANSLATION;

}
