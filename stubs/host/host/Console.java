/*
 * The host's part: the interactive start program. main() runs the session below under Robolectric
 * (through JUnitCore); the session starts the server stand-in and the launcher activity, then reads
 * typed lines from standard input and prints after each what the screen shows. Named so that
 * surefire does not take it for a test.
 */
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Console {

	public static void main(String[] args) {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		System.setOut(out);
		Result r = JUnitCore.runClasses(Console.class);
		for (Failure f : r.getFailures()) {
			out.println("host stopped: " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		PrintStream out = System.out;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Device device = new Device().start();
		out.print(device.screen());
		out.print("> ");
		out.flush();
		try {
			String line;
			boolean typed = System.console() != null;
			while (!device.ended() && (line = in.readLine()) != null) {
				if (!typed) {
					// lines from a file or pipe are echoed, so the output reads as a session
					out.println(line);
				}
				String shown;
				try {
					shown = device.run(line);
				} catch (Exception e) {
					shown = "error: " + e + "\n" + device.summary();
				}
				out.print(shown.endsWith("\n") || shown.isEmpty() ? shown : shown + "\n");
				if (!device.ended()) {
					out.print("> ");
				}
				out.flush();
			}
		} finally {
			device.quit();
		}
	}
}
