/*
 * Ties a property set to one file: construction loads the file when present, and store()
 * overwrites it with every current entry.
 */
package net.daltelio.desktop.vp.conf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class FileProperties extends Properties {
    private final File propertiesFile;

    public FileProperties(File propertiesFile)
            throws FileNotFoundException, IOException {
        this.propertiesFile = propertiesFile;
        // A missing file gives an empty set rather than an error, and the first store() creates
        // it.
        if (propertiesFile.exists()) {
            try (FileReader reader = new FileReader(propertiesFile)) {
                super.load(reader);
            }
        }
    }

    public void store() throws IOException {
        try (FileWriter writer = new FileWriter(propertiesFile)) {
            super.store(writer, "");
        }
    }
}
