// Part of the host stand-ins under stubs/ (no Bukkit server or BungeeCord proxy is served here):
// what both share. Players are named at the start, a typed line "Steve /name Wanderer" makes one send a command
// ("CONSOLE /name Wanderer": the console),
// and each line waits until the work it started is done, so the output reads in order.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class Host {
	private static final AtomicInteger pending = new AtomicInteger();

	public interface Dispatcher {
		// False when the player is not online
		boolean dispatch(String player, String commandLine) throws Exception;
	}

	// The uuid of an online player named in the start, where "-Steve" is Steve without nameme.use
	public static UUID uuid(String arg) {
		UUID uuid = MojangApi.uuidOf(name(arg));
		if (uuid == null) {
			System.err.println(name(arg) + " has no Mojang account in the profiles file, so can't join");
			System.exit(2);
		}
		return uuid;
	}

	public static String name(String arg) {
		return arg.startsWith("-") ? arg.substring(1) : arg;
	}

	public static boolean allowed(String arg) {
		return !arg.startsWith("-");
	}

	public static void print(String receiver, String message) {
		System.out.println("[" + receiver + "] " + message);
	}

	// A task that is waited for
	public static Runnable track(Runnable task) {
		pending.incrementAndGet();
		return () -> {
			try {
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				done();
			}
		};
	}

	// A repeating task whose first run is waited for
	public static Runnable repeating(Runnable task) {
		pending.incrementAndGet();
		AtomicBoolean first = new AtomicBoolean(true);
		return () -> {
			try {
				task.run();
			} finally {
				if (first.getAndSet(false)) {
					done();
				}
			}
		};
	}

	private static void done() {
		if (pending.decrementAndGet() == 0) {
			synchronized (pending) {
				pending.notifyAll();
			}
		}
	}

	private static void await() throws InterruptedException {
		synchronized (pending) {
			while (pending.get() > 0) {
				pending.wait();
			}
		}
	}

	// Reads typed lines until standard input ends, then stops the host
	public static void readCommands(Dispatcher dispatcher) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		await();
		for (String line; (line = in.readLine()) != null; await()) {
			String[] words = line.trim().split(" ", 2);
			if (words.length < 2 || !words[1].startsWith("/")) {
				System.out.println("Type a player's name and a command, e.g. Steve /name Wanderer or CONSOLE /name Wanderer");
			} else if (!dispatcher.dispatch(words[0], words[1].substring(1))) {
				System.out.println(words[0] + " is not online");
			}
		}
		System.exit(0);
	}
}
