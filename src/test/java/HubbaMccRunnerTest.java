/*
 * Tests the MCC scoring command by writing node and edge TSV files to a temporary directory,
 * calling HubbaMccRunner.main with nodes, edges, output path and an owner process id, then reading
 * the scores back. The cases cover score values and order, edgeless input, a missing or exiting
 * owner, and refused input.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubbaMccRunnerTest {
    @TempDir Path dir;

    private List<String> run(String nodes, String edges) throws Exception {
        Files.writeString(dir.resolve("nodes.tsv"), nodes);
        Files.writeString(dir.resolve("edges.tsv"), edges);
        // The owner is this test's own JVM, so it stays alive for the whole call.
        HubbaMccRunner.main(new String[]{dir.resolve("nodes.tsv").toString(), dir.resolve("edges.tsv").toString(),
            dir.resolve("scores.tsv").toString(), Long.toString(ProcessHandle.current().pid())});
        return Files.readAllLines(dir.resolve("scores.tsv"));
    }

    @Test
    void scoresEveryNodeInInputOrder() throws Exception {
        // Triangle 10-30-20, pendant 20-50, 10-30 given twice, a self-loop on the isolated node 40.
        assertEquals(List.of("SUID\tcytoHubba_MCC", "10\t2.0", "30\t2.0", "20\t3.0", "50\t1.0", "40\t0.0"),
            run("10\n30\n20\n50\n40\n", "10\t30\n30\t20\n20\t10\n30\t10\n20\t50\n40\t40\n"));
    }

    @Test
    void edgelessNetworkScoresZero() throws Exception {
        assertEquals(List.of("SUID\tcytoHubba_MCC", "7\t0.0", "3\t0.0"), run("7\n3\n", ""));
    }

    @Test
    void ownerNotRunningEndsTheRunAtOnce() throws Exception {
        Process gone = new ProcessBuilder("true").start();
        // Waiting for the exit makes sure the id names no running process.
        gone.waitFor();
        HubbaMccRunner.main(new String[]{"nodes.tsv", "edges.tsv", dir.resolve("scores.tsv").toString(), Long.toString(gone.pid())});
        assertFalse(Files.exists(dir.resolve("scores.tsv")));
    }

    @Test
    void ownerGoingAwayExitsWith130() throws Exception {
        Path fifo = dir.resolve("nodes.tsv");
        // Opening the FIFO to read waits for a writer that never comes, so the runner stays
        // blocked until the three-second owner ends.
        new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor();
        Process owner = new ProcessBuilder("sleep", "3").start();
        Process runner = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "HubbaMccRunner",
            fifo.toString(), "edges.tsv", "scores.tsv", Long.toString(owner.pid())).inheritIO().start();
        // A runner that never notices the owner ending fails here instead of hanging the build.
        assertTrue(runner.waitFor(30, TimeUnit.SECONDS));
        assertEquals(130, runner.exitValue());
    }

    @Test
    void refusesBadInput() throws Exception {
        // In turn: no arguments, a blank node id, node 1 listed twice, and an edge to the unlisted
        // node 3.
        assertThrows(IllegalArgumentException.class, () -> HubbaMccRunner.main(new String[0]));
        assertThrows(IllegalArgumentException.class, () -> run("\n", ""));
        assertThrows(IllegalArgumentException.class, () -> run("1\n2\n1\n", ""));
        assertThrows(IllegalArgumentException.class, () -> run("1\n2\n", "1\t3\n"));
        // One clique of 172 nodes scores 171!, which is Infinity as a double.
        StringBuilder nodes = new StringBuilder(), edges = new StringBuilder();
        for (int i=1; i<=172; i++) {
            nodes.append(i).append('\n');
            for (int j=i+1; j<=172; j++) edges.append(i).append('\t').append(j).append('\n');
        }
        // 170! still fits in a double, but 171! passes the largest double, about 1.8e308.
        assertThrows(IllegalStateException.class, () -> run(nodes.toString(), edges.toString()));
    }
}
