package com.tellatra.zabanak2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command: runs the app in Robolectric (the Application, then the launcher activity) against the
 * replacement server, and reads commands from standard input:
 * tap ID|TEXT, longtap ID|TEXT, type ID TEXT, back, drawer, menu NAV_ITEM_ID, dump, shot FILE.png, wait MS, quit.
 */
public class Start {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Session.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            Driver d = new Driver().start();
            System.out.println("server on 127.0.0.1:" + Driver.server().port());
            System.out.print(d.dump());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split(" ", 3);
                try {
                    switch (w[0]) {
                        case "tap": d.tap(line.trim().substring(4)); break;
                        case "longtap": d.longTap(line.trim().substring(8)); break;
                        case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "back": d.back(); break;
                        case "drawer": d.drawer(); break;
                        case "menu": d.menu(w[1]); break;
                        case "dump": System.out.print(d.dump()); break;
                        case "shot": d.shot(w[1]); System.out.println("wrote " + w[1]); break;
                        case "wait": d.waitMs(Long.parseLong(w[1])); break;
                        case "quit": return;
                        case "": break;
                        default: System.out.println("commands: tap, longtap, type, back, drawer, menu, dump, shot, wait, quit");
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                System.out.println("> " + d.top().getClass().getSimpleName());
            }
        }
    }
}
