package com.tellatra.zabanak2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command: runs the app in Robolectric (the Application, then the launcher activity) against the
 * replacement server, and reads commands from standard input (the README lists them). Each toast's text is printed
 * after the command that raised it. `restart` ends the process and starts the app again on its data, in a new
 * sandbox, so that its statics start over; the server keeps its state in a file (SERVER_STATE, else a temporary one).
 */
public class Start {
    public static void main(String[] args) throws IOException {
        String state = System.getenv("SERVER_STATE");
        System.setProperty("zabanak.serverState", state != null ? state : Files.createTempDirectory("server").resolve("state.json").toString());
        if (System.getenv("FAKETIME_TIMESTAMP_FILE") != null) Files.writeString(new File(System.getenv("FAKETIME_TIMESTAMP_FILE")).toPath(), "+0\n");
        Result r;
        do {
            System.setProperty("zabanak.restart", "false");
            r = new JUnitCore().run(Session.class);
            r.getFailures().forEach(f -> System.out.println(f.getTrace()));
            System.setProperty("zabanak.runs", String.valueOf(Integer.getInteger("zabanak.runs", 0) + 1));
        } while (Boolean.getBoolean("zabanak.restart"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** A runner with a sandbox of its own: each run is a new process, whose statics start over. */
    public static class NewProcess extends RobolectricTestRunner {
        public NewProcess(Class<?> c) throws InitializationError {
            super(c, defaultInjector().build());
        }
    }

    /** One line of standard input, read unbuffered, so that the next process reads on where this one stopped. */
    static String readLine() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = System.in.read()) >= 0 && c != '\n') b.write(c);
        return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    @RunWith(NewProcess.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            Driver d = new Driver().start(Integer.getInteger("zabanak.runs", 0) == 0);
            System.out.println("server on 127.0.0.1:" + Driver.server().port());
            System.out.print(d.dump());
            String line;
            while ((line = readLine()) != null) {
                String[] w = line.trim().split(" ", 3);
                try {
                    switch (w[0]) {
                        case "tap": d.tap(line.trim().substring(4)); break;
                        case "longtap": d.longTap(line.trim().substring(8)); break;
                        case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "set": d.set(w[1], w[2]); break;
                        case "option": d.option(line.trim().substring(7)); break;
                        case "swipe": d.swipe(w.length > 1); break;
                        case "pick": d.pick(w[1]); break;
                        case "back": d.back(); break;
                        case "drawer": d.drawer(); break;
                        case "menu": d.menu(w[1]); break;
                        case "dump": System.out.print(d.dump()); break;
                        case "shot": d.shot(w[1]); System.out.println("wrote " + w[1]); break;
                        case "wait": d.waitMs(Long.parseLong(w[1])); break;
                        case "widget":
                            if (w.length > 2) d.widgetTap(w[2]);
                            StringBuilder b = new StringBuilder("widget\n");
                            Driver.dump(d.widget(), 1, b);
                            System.out.print(b);
                            break;
                        case "alarm": d.alarm(); System.out.print(d.device()); break;
                        case "boot": d.boot(); System.out.print(d.device()); break;
                        case "later": d.later(Duration.ofHours(Long.parseLong(w[1]))); break;
                        case "restart": System.setProperty("zabanak.restart", "true"); // falls through
                        case "quit": Driver.server().stop(); return;
                        case "": break;
                        default: System.out.println("commands: tap, longtap, type, set, option, swipe, pick, back, drawer, menu, dump, shot, wait, widget, alarm, boot, later, restart, quit");
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                for (String t : d.toasts()) System.out.println("(toast: " + t + ")");
                System.out.println("> " + d.top().getClass().getSimpleName());
            }
        }
    }
}
