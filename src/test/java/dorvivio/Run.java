package dorvivio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** runs a program's main in a child JVM, as README's commands do, in a scratch copy of a sample folder */
public class Run {

	/** a new scratch folder holding a copy of samples/<sample> */
	public static File copyOf(String sample) throws IOException {
		Path from = new File("samples", sample).toPath().toAbsolutePath();
		Path to = Files.createTempDirectory("dorvivio-" + sample);
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists the root first, and it already exists, so it is skipped. Folders
			// come before their contents, so each folder is made before its files are copied.
			for (Path p : (Iterable<Path>) paths::iterator)
				if (!p.equals(from))
					Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return to.toFile();
	}

	/** the program's output; input is what it reads from standard input */
	public static String main(File dir, String input, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// A fixed zone makes the printed times the same on any machine. Headless lets AWT classes
		// load with no display.
		cmd.add("-Duser.timezone=GMT-05:00");
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		// The child gets the same classpath as the test JVM.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (String a : args)
			cmd.add(a);
		File out = File.createTempFile("run", ".out");
		// Output goes to a file, not a pipe, so a child that prints a lot cannot stall on a full
		// pipe. Errors are merged into it.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives the child its end of input.
		p.getOutputStream().close();
		// A child still running after 120 s is killed, and its output so far goes into the error.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(mainClass + " did not end:\n" + new String(Files.readAllBytes(out.toPath())));
		}
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
