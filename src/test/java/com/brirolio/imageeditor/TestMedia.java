package com.brirolio.imageeditor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media files for tests, made by the machine's ffmpeg. */
public final class TestMedia {

    private TestMedia() {
    }

    /** Runs ffmpeg with the given input options and {@code out} as its output; the test fails if ffmpeg does. */
    public static File ffmpeg(File out, String... input) throws Exception {
        // Needs ffmpeg at this fixed path. -nostdin keeps it from waiting on input, and -y
        // overwrites an existing output.
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-loglevel", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(out.getPath());
        // inheritIO sends ffmpeg's errors to the test output; any exit code but 0 fails.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }
}
