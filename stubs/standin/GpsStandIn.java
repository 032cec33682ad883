/*
 * Stand-in for the phone's GPS receiver, which this machine lacks. Starts SimpleMapMidlet in
 * MicroEmulator's window, then reads fixes from the file named on its command line
 * ("lon lat valid", one a line) and hands each to the running MIDlet's found(...), one a second.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileReader;

import org.microemu.MIDletBridge;

import com.zalvenex.test.SimpleMapMidlet;

public class GpsStandIn {

    public static void main(String[] args) throws Exception {
        org.microemu.app.Main.main(new String[] {"--usesystemclassloader", SimpleMapMidlet.class.getName()});
        while (!(MIDletBridge.getCurrentMIDlet() instanceof SimpleMapMidlet)) {
            Thread.sleep(200);
        }
        SimpleMapMidlet midlet = (SimpleMapMidlet) MIDletBridge.getCurrentMIDlet();
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3) {
                continue;
            }
            Thread.sleep(1000);
            System.out.println("GPS fix: " + line);
            midlet.found(Double.parseDouble(f[0]), Double.parseDouble(f[1]), 0, 0, 0,
                    System.currentTimeMillis(), Boolean.parseBoolean(f[2]));
        }
        in.close();
    }
}
