package oracle.wlevs.strex.jmx;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JMX bean that stores uploaded files under "FileStorage" in the working directory, without
 * overwriting existing files.
 */
public class FileStorage implements FileStorageMBean {
    /**
     * Splits a name into base, optional trailing digits and extension; for "a2.txt" that is "a",
     * "2", ".txt".
     */
    private static Pattern    FILE_NAME_PATTERN = Pattern.compile("(.*?)(\\d+)?(\\..*)?");
    private static String     FILE_STORAGE_ROOT = "FileStorage";

    @Override
    public String upload(byte[] fileContent, String fileName, String subPath) {
        try {
            File file = createNewFile(fileName, subPath);
            saveFile(fileContent, file);
            return file.getName();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return null;
    }

    @Override
    public List<String> list(String subPath) {
        String path = getFileStoragePath(subPath);
        File rootDir = new File(path);

        List<String> result = new ArrayList<>();
        // listFiles returns null if the path is not a directory
        File[] files = rootDir.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("Path is not a directory of the file storage: " + subPath);
        }
        for(File f: files) {
            result.add(f.getName());
        }
        return result;
    }

    /**
     * Return path to the storage rooms. Create root and all subdirectories if they do not exist yet.
     */
    @Override
    public String getFileStoragePath(String subPath) {
        if (subPath == null || subPath.isEmpty()) {
            return getRootFileStoragePath();
        }

        // Both paths are normalized so that ".." in subPath cannot pass the prefix check.
        Path rootDir = Paths.get(getRootFileStoragePath()).normalize();
        Path subDir = Paths.get(rootDir.toString(), subPath).normalize();
        if (!subDir.startsWith(rootDir)) {
            throw new IllegalArgumentException("Path is outside of the file storage: " + subPath);
        }

        // create directory if it does not exits
        File subDirFile = subDir.toFile();
        if (!subDirFile.exists()) {
            subDirFile.mkdirs();
        }
        return subDir.toString();
    }

    @Override
    public String getRootFileStoragePath() {
        // create root directory if it does not exits
        File rootDirFile = Paths.get(System.getProperty("user.dir"), FILE_STORAGE_ROOT).toFile();
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }
        return rootDirFile.getAbsolutePath();
    }

    /**
     * If file with the same name is present in the file storage, create a new file name by incrementing suffix number rather than
     * overriding it.
     */
    private File createNewFile(String fileName, String subPath) throws IOException {
        Path storageDir = Paths.get(getFileStoragePath(subPath)).normalize();
        Path filePath = Paths.get(storageDir.toString(), fileName).normalize();
        if (!filePath.startsWith(storageDir) || filePath.equals(storageDir)) {
            throw new IllegalArgumentException("File name is outside of the file storage: " + fileName);
        }
        File fileObj = filePath.toFile();

        // Creating the file claims its name at once, so two uploads at once cannot pick the same
        // name.
        while (!fileObj.createNewFile()) {
            Matcher m = FILE_NAME_PATTERN.matcher(filePath.getFileName().toString());
            if (m.matches()) {
                String namePart = m.group(1);
                // For example, "log.txt" becomes "log1.txt", then "log2.txt"; "data7" becomes
                // "data8".
                String counterPart = m.group(2) == null ? "1" : "" + new BigInteger(m.group(2)).add(BigInteger.ONE);
                String extPart = m.group(3) == null ? "" : m.group(3);
                filePath = filePath.resolveSibling(namePart + counterPart + extPart);

            } else {
                break;
            }
            fileObj = filePath.toFile();
        }
        return fileObj;
    }

    private void saveFile(byte[] fileContent, File file) throws IOException {
        Files.write(Paths.get(file.getAbsolutePath()), fileContent);
    }
}
