// The device stand-in's front end, not a real TV box: runs the app on the device (see Device) and
// reads the user's commands from standard input, one a line:
//   up, down, left, right, ok, back   a key of the remote, into the topmost window
//   text WORDS                        WORDS typed into the focused text field
//   del                               the on-screen keyboard's delete key, into the topmost window
//   shot FILE                         a PNG of the whole screen
//   dump                              the texts and the focused view on screen, and the last toast
//   quit                              switches the device off (also at the end of the input)
// Started by stubs/device DATA_DIR: the app's data is kept in DATA_DIR from one run to the next.
package host.device;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Launcher extends Device {

    @Test
    public void run() throws Exception {
        final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        commands.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                commands.add("quit");
            }
        }, "remote");
        reader.setDaemon(true);
        reader.start();
        start(new File(System.getProperty("device.data")));
        run(1000);
        out.println("device: ready");
        while (true) {
            String command = commands.poll();
            if (command != null && command.trim().equals("quit")) {
                break;
            }
            if (command != null) {
                try {
                    command(command.trim());
                } catch (IOException e) {
                    out.println("device: " + e);
                }
            }
            step();
        }
        stop();
    }

    private void command(String command) throws IOException {
        String[] words = command.split("\\s+", 2);
        switch (words[0]) {
            case "":
                break;
            case "up":
                key(KeyEvent.KEYCODE_DPAD_UP);
                break;
            case "down":
                key(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case "left":
                key(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case "right":
                key(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case "ok":
                key(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "del":
                key(KeyEvent.KEYCODE_DEL);
                break;
            case "text":
                text(words.length > 1 ? words[1] : "");
                break;
            case "shot":
                if (words.length < 2) {
                    out.println("device: shot FILE");
                    break;
                }
                shot(new File(words[1]));
                out.println("device: shot " + words[1]);
                break;
            case "dump":
                out.print(dump());
                break;
            default:
                out.println("device: unknown command " + words[0]
                        + " (up, down, left, right, ok, back, del, text WORDS, shot FILE, dump, quit)");
        }
        out.flush();
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: stubs/device DATA_DIR");
            System.exit(2);
        }
        System.setProperty("device.data", args[0]);
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("device: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
