// Part of the AlnoVo stand-in host (stubs/): the small in-memory server behind the stand-in API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * java -jar standin-host-1.0.0.jar PLUGIN.jar [SERVER_DIR]: starts the stand-in with the plug-in and
 * runs one verb per line from standard input ("help" lists them) until "stop" or end of input.
 */
public final class Console {
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java -jar standin-host-1.0.0.jar PLUGIN.jar|CLASSES_DIR [SERVER_DIR]");
			System.exit(2);
		}
		File dir = new File(args.length > 1 ? args[1] : "standin-server");
		StandinServer s = StandinServer.start(new File(args[0]), dir);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (!s.isStopped() && (line = in.readLine()) != null) {
			System.out.println("> " + line);
			s.exec(line);
		}
		s.stop();
		System.exit(0);
	}
}
