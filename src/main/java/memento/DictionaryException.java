/*
 * Unchecked exception for dictionary errors, carrying only a message.
 */
package memento;

public class DictionaryException extends RuntimeException {

    public DictionaryException(String message) {
        super(message);
    }
}
