/*
 * Runs DownloadManager against a local HTTP server that setUp starts on a free port. Each test
 * adds, pauses, resumes or deletes tasks, then waits for the broadcasts the manager sends, which a
 * receiver registered in setUp records, and checks the saved file and DownloadStore's state.
 * Broadcasts are matched on their file_url and type extras. progressed looks only for type 0, and
 * types keeps every other type, so the asserted sequences do not depend on how many type 0
 * broadcasts arrive. waitFor drives the main looper until its condition holds or ten seconds pass.
 */
package com.nd.dianjin.other;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Downloads from an HTTP server on 127.0.0.1 that serves /file (honouring Range, slowly; /file/slow waits 300 ms after its first chunk) and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/**
	 * 256 KiB, served in 64 chunks of 4096 bytes; setUp fills it before every test.
	 */
	private static final byte[] DATA = new byte[256 * 1024];
	private HttpServer server;
	private Application app;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < DATA.length; i++) {
			// Each byte gets a value from its index, so a downloaded file can be compared byte for
			// byte.
			DATA[i] = (byte) (i * 31);
		}
		// Port 0 lets the system choose a free port; url reads the chosen port back from the
		// server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().startsWith("/file")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Every non-digit is removed, so a header of bytes=1000- gives a start offset of 1000.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The declared length is what remains after the offset: a resume at 1000 declares
			// 262144 − 1000 = 261144 bytes. The status is 206 only when a Range header was sent.
			exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// Chunks are counted from the requested offset, so a resumed body begins exactly
				// at from.
				for (int i = from; i < DATA.length; i += 4096) {
					out.write(DATA, i, Math.min(4096, DATA.length - i));
					// Only the chunk at offset 0 waits 300 ms, and only on a path ending in slow.
					// A resumed request starts past 0 and waits 4 ms per chunk, so a whole file
					// takes about 64 × 4 = 256 ms.
					Thread.sleep(i == 0 && exchange.getRequestURI().getPath().endsWith("slow") ? 300 : 4);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver runs on the main looper, so this list grows only while a test idles
				// that looper, as waitFor does.
				broadcasts.add(intent);
			}
		}, new IntentFilter(PlatformDataHub.getInstance().mBroadcastAction));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private List<Integer> types(String url) {
		List<Integer> types = new ArrayList<Integer>();
		for (Intent intent : broadcasts) {
			// Keeps every type except 0, in arrival order; an intent without a file_url extra
			// would throw here.
			if (intent.getStringExtra("file_url").equals(url) && intent.getIntExtra("type", -1) != 0) {
				types.add(intent.getIntExtra("type", -1));
			}
		}
		return types;
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Checking again after the loop turns a timeout into an assertion failure instead of a
		// silent pass.
		assertTrue(condition.getAsBoolean());
	}

	private boolean progressed(String url) {
		for (Intent intent : broadcasts) {
			if (intent.getStringExtra("file_url").equals(url) && intent.getIntExtra("type", -1) == 0) {
				return true;
			}
		}
		return false;
	}

	private static byte[] file(String name) throws Exception {
		// Reads the saved file from DownloadStore's download directory for the application.
		return Files.readAllBytes(new File(DownloadStore.getDownloadDir(RuntimeEnvironment.getApplication()), name).toPath());
	}

	@Test
	public void addedFileIsDownloadedWhole() throws Exception {
		DownloadManager manager = new DownloadManager(app);
		manager.addTask(url("/file"), "a.apk");
		waitFor(() -> types(url("/file")).contains(1));
		assertEquals(Arrays.asList(6, 1), types(url("/file")));
		assertArrayEquals(DATA, file("a.apk"));
		// After the 6, 1 sequence, the finished task must no longer be known to the manager.
		assertFalse(manager.hasTask(url("/file")));
	}

	@Test
	public void sameUrlQueuesOnceAndASecondTaskWaits() throws Exception {
		DownloadManager manager = new DownloadManager(app);
		manager.addTask(url("/file1"), "1.apk");
		// The repeated URL must not queue a second task: file1 still shows a single 6. file2,
		// added while file1 runs, is stored as waiting until file1 ends, and then reports 6, 5, 1.
		manager.addTask(url("/file1"), "1.apk");
		manager.addTask(url("/file2"), "2.apk");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(6), types(url("/file1")));
		assertEquals("waiting", DownloadStore.getState(app, url("/file2")));
		waitFor(() -> types(url("/file2")).contains(1));
		assertEquals(Arrays.asList(6, 1), types(url("/file1")));
		assertEquals(Arrays.asList(6, 5, 1), types(url("/file2")));
		assertArrayEquals(DATA, file("2.apk"));
	}

	@Test
	public void pausedTaskResumesToTheWholeFileAndSurvivesARestart() throws Exception {
		DownloadManager manager = new DownloadManager(app);
		String url = url("/file");
		manager.addTask(url, "p.apk");
		waitFor(() -> progressed(url));
		manager.pauseAllTasks();
		assertEquals("pause", DownloadStore.getState(app, url));
		assertTrue(manager.hasTask(url));
		// Gives the paused transfer time to stop before a second manager is built, which must
		// still know the task.
		Thread.sleep(100);

		DownloadManager restarted = new DownloadManager(app);
		assertTrue(restarted.hasTask(url));
		restarted.resumeTask(url);
		waitFor(() -> types(url).contains(1));
		// The full sequence across both managers: 6 from the add, 3 from the pause, then 5 and 1
		// after the resume.
		assertEquals(Arrays.asList(6, 3, 5, 1), types(url));
		assertArrayEquals(DATA, file("p.apk"));
	}

	@Test
	public void pausedDuringASlowReadAndResumedAtOnceKeepsTheFileWhole() throws Exception {
		DownloadManager manager = new DownloadManager(app);
		String url = url("/file/slow");
		manager.addTask(url, "s.apk");
		waitFor(() -> progressed(url));
		// Pausing right after the first type 0 broadcast tends to land inside the 300 ms wait
		// after the first chunk; resuming at once starts a ranged request while the old read may
		// still be open, yet the file must still equal DATA.
		manager.pauseTask(url);
		manager.resumeTask(url);
		waitFor(() -> types(url).contains(1));
		assertArrayEquals(DATA, file("s.apk"));
	}

	@Test
	public void deleteRemovesTheTaskAndItsFile() throws Exception {
		DownloadManager manager = new DownloadManager(app);
		String url = url("/file");
		manager.addTask(url, "d.apk");
		waitFor(() -> progressed(url));
		manager.pauseTask(url);
		manager.deleteTask(url);
		ShadowLooper.idleMainLooper();
		// Deleting the paused task adds a 4 after the 3, and must remove both the partial file and
		// the stored record.
		assertEquals(Arrays.asList(6, 3, 4), types(url));
		assertFalse(manager.hasTask(url));
		assertFalse(new File(DownloadStore.getDownloadDir(app), "d.apk").exists());
		assertTrue(DownloadStore.getIncompleteTasks(app).isEmpty());
	}

	@Test
	public void missingFileIsReportedAsAnError() throws Exception {
		// /missing fails the server's startsWith("/file") check, so the server answers 404 with no
		// body.
		new DownloadManager(app).addTask(url("/missing"), "m.apk");
		waitFor(() -> types(url("/missing")).contains(99));
		// the task's thread may report before addTask's own broadcast, so the error is looked up by type
		for (Intent intent : broadcasts) {
			// Every type 99 broadcast in the list is checked, whatever its URL.
			if (intent.getIntExtra("type", -1) == 99) {
				assertEquals(404, intent.getIntExtra("error_code", 0));
			}
		}
	}
}
