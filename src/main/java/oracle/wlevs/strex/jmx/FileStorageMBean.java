package oracle.wlevs.strex.jmx;

import java.util.List;

/**
 * Management interface for the shared file storage.
 */
public interface FileStorageMBean {
    /** Upload and save file content to the shared file storage. Return
     * file name of the newly saved file.
     */
    String upload(byte[] fileContent, String fileName, String subPath);

    /** Return list of all file system items with the storage root.
     */
    List<String> list(String subPath);

    /**
     * Return absolute path to the file storage.
     */
    String getFileStoragePath(String subPath);

    /**
     * Return absolute path of the file storage root directory
     */
    String getRootFileStoragePath();
}
