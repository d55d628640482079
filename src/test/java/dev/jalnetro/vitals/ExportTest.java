/*
 * Checks F9 export end to end through the host: setup plays 130 frames of 16 ms then one of 70 ms,
 * and each test aims the game directory at a temporary folder, presses F9 and reads the action bar
 * from standard output.
 */
package dev.jalnetro.vitals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {
    @TempDir
    Path game;

    @BeforeAll
    static void start() throws Exception {
        Main.start();
        Main.run("frames 130 16");
        Main.run("frames 1 70");
    }

    /** Presses F9 in the game directory and returns what the action bar said. */
    String export() throws Exception {
        FabricLoader.getInstance().gameDir = game;
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            Main.run("key F9");
            // The host fires client ticks, which consume the press, only inside frames.
            Main.run("frames 1 16");
        } finally {
            System.setOut(out);
        }
        return said.toString().trim();
    }

    @Test
    void f9WritesTheSamplesOldestFirst() throws Exception {
        int samples = FrameStats.sampleCount();
        String said = export();
        List<Path> files = Files.list(game.resolve("vitals")).toList();
        assertEquals(1, files.size());
        String name = files.get(0).getFileName().toString();
        assertTrue(name.matches("vitals-\\d{8}-\\d{6}\\.csv"), name);
        assertEquals("[action bar] Vitals: " + samples + " samples -> vitals/" + name, said);

        List<String> lines = Files.readAllLines(files.get(0));
        int header = lines.indexOf("sample,frame_ms,cause");
        assertEquals(11, header);
        assertTrue(lines.get(3).matches("# p50_ms,16\\.\\d{3}"), lines.get(3));
        assertEquals(header + 1 + samples, lines.size());
        assertTrue(lines.get(header + 1).matches("0,\\d+\\.\\d{3},"), lines.get(header + 1));
        // Rows 0 to 129 are the 16 ms frames, so row 130 is the 70 ms one, caused by render with
        // no server or collection.
        assertTrue(lines.get(header + 1 + 130).matches("130,70\\.\\d{3},render"), lines.get(header + 1 + 130));
    }

    @Test
    void f9SaysWhenTheFolderCannotBeMade() throws Exception {
        Files.createFile(game.resolve("vitals"));
        assertTrue(export().startsWith("[action bar] Vitals: export failed ("));
    }
}
