/*
 * Checks how FileStorage renames clashing uploads and that it refuses names or sub paths that lead
 * out of the storage root.
 */
package oracle.wlevs.strex.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FileStorageTest {

    private final FileStorage fileStorage = new FileStorage();

    /**
     * The nano-time suffix gives each test instance a sub path not used before, so files left by
     * earlier runs can't make the first upload clash.
     */
    private final String subPath = "test" + System.nanoTime();

    @Test
    void clashingNameGetsTheNextCounter() {
        byte[] content = {1};
        assertEquals("log.txt", fileStorage.upload(content, "log.txt", subPath));
        assertEquals("log1.txt", fileStorage.upload(content, "log.txt", subPath));
        assertEquals("log2.txt", fileStorage.upload(content, "log.txt", subPath));
        // a counter too long for an int, such as a time stamp
        assertEquals("log20261213060316.txt", fileStorage.upload(content, "log20261213060316.txt", subPath));
        // The digits before the extension are taken as the counter and raised by one.
        // 20261213060316 is greater than Integer.MAX_VALUE (2147483647), so reaching
        // 20261213060317 needs a counter wider than an int.
        assertEquals("log20261213060317.txt", fileStorage.upload(content, "log20261213060316.txt", subPath));
    }

    @Test
    void nameOrSubPathOutsideTheRootIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> fileStorage.upload(new byte[0], "../out.txt", subPath));
        assertThrows(IllegalArgumentException.class, () -> fileStorage.getFileStoragePath("../out"));
    }
}
