package com.tellevio.solravik.hofer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: {@code mvn -q test -Dtest=Start -Dcalls=FILE}. Launches MainActivity under Robolectric,
 * runs each line of FILE (a plugin call or a host action, see {@link Host}) and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.out.forEach(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.run(line).forEach(System.out::println);
        }
    }
}
