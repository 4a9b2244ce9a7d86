/*
 * Describes the phone font setting: it gives the default font file name and directory, and accepts
 * a configured value only when that value resolves to a real, non-empty file.
 */
package cip.l10n;

import cip.io.FileSystem;
import cip.logger.Level;

import java.io.File;

public final class PhoneFontProperty extends FontProperty {
    public static final String PROPERTY_NAME = "device.localization.font";

    private static final String FILE_PATH = "/resources/fonts/";
    private static final String FILE_NAME = "Unicode.font";

    /**
     * Resolves the value with FileSystem.getActualPath; a missing path, a directory or a zero-byte
     * file returns false.
     */
    protected boolean isValid(String propertyValue) {
        boolean rc = false;
        File file = new File(FileSystem.getActualPath(propertyValue));

        if (file.exists() && file.isFile()) {
            if (file.length() > 0) {
                rc = true;
            }
        }
        // Logs the failure only when the ERROR trace level is enabled.
        if (!rc) {
            if (TraceDefaults.checkLevel(Level.ERROR)) {
                TraceDefaults.traceInterface.error(getClass().getName(), "?", "Phone Font File is missing or bad!");
            }

        }
        return rc;
    }

    protected String getFileName() {
        return FILE_NAME;
    }

    protected String getFilePath() {
        return FILE_PATH;
    }
}
