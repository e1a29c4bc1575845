/*
 * Article filters: active articles, deleted ones, or all of them.
 */
package memento;

public enum ArticleState {
    ACTIVE,
    ALL,
    DELETED;

    /**
     * Returns a clone, so a caller may change the array freely.
     */
    public static ArticleState[] copyValues() {
        return values().clone();
    }
}
