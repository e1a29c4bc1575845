/*
 * Checks that an IOException thrown by a consumer passed to IOStream.forEach comes out of forEach
 * unwrapped.
 */
package memento;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOStream;
import org.junit.Test;

public class EraseTest {

    @Test
    public void forEachRethrowsTheConsumersIOExceptionUnwrapped() {
        final IOException thrown = new IOException("read error");
        try {
            // IOStream.forEach calls the consumer through Erase.accept.
            IOStream.of("a").forEach(new IOConsumer<String>() {
                @Override
                public void accept(String value) throws IOException {
                    throw thrown;
                }
            });
            fail("No exception");
        } catch (IOException ex) {
            // assertSame checks identity, so a new exception carrying the same message would fail.
            assertSame(thrown, ex);
        }
    }
}
