package mineren.giftextmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the ad service stand-in (stubs/AdService.java) as a child process, as README starts it,
 * and keeps the lines it prints.
 */
class AdServiceProcess {

    private final Process process;
    private final List<String> lines = new ArrayList<>();

    AdServiceProcess(String adsFile) throws IOException {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/AdService.java", adsFile).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        awaitLine("ad service stand-in listening");
    }

    /** Waits until the stand-in has printed a line that starts with prefix. */
    void awaitLine(String prefix) {
        waitFor(() -> count(prefix) > 0);
    }

    int count(String prefix) {
        synchronized (lines) {
            return (int) lines.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The clock moves on
     * with real time, so that delayed messages of background loopers (Picasso's) come due.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
