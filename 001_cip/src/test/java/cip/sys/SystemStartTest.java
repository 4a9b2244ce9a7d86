/*
 * Runs the phone in its own process through PhoneProcess, with a temporary data directory, and
 * checks what it prints. PhoneProcess also fails the test unless the phone exits with status 0.
 */
package cip.sys;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The phone starts from its module list, answers the debug shell and stops on quit.
 */
class SystemStartTest
{
    @TempDir
    Path data;

    @Test
    void bootsAnswersTheDebugShellAndChangesTraceLevels() throws Exception
    {
        // Bare "debug sys" reports the current level. A bad level or an unknown command is only
        // reported, and the shell keeps going until quit.
        String out = PhoneProcess.run(data.toFile(), "cli help", "cli debug sys info", "cli debug sys", "cli debug sys loud", "cli nothing here", "quit");
        assertTrue(out.contains("debug sys <"), out);
        assertTrue(out.contains("debug sys level set to info"), out);
        assertTrue(out.contains("cip.sys trace level info"), out);
        assertTrue(out.contains("unknown level: loud"), out);
        assertTrue(out.contains("unknown command: nothing here"), out);
    }

    @Test
    void endOfInputStopsThePhone() throws Exception
    {
        // No commands are sent, so standard input closes at once. The data directory "d" is given
        // as a path inside the temporary directory.
        String out = PhoneProcess.run(new File(data.toFile(), "d"));
        assertTrue(out.startsWith("qt loadPhrases") && out.contains("\nqt shutdown\n"), out);
    }
}
