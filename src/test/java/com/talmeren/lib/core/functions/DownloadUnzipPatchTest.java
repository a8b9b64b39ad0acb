/*
 * Exercises the download, unzip and patch-update functions end to end. A local HTTP server hands
 * out bytes with resume support, the requested DownloadService is started by hand as Android
 * would, and Lua's progress and result calls are read from the log. The update test builds a real
 * bsdiff patch from the test APK, and expects the installer to open only when the rebuilt
 * archive's signature matches the installed one.
 */
package com.talmeren.lib.core.functions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.melvovex.nineke.AppTestBase;
import com.talmeren.lib.core.utils.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class DownloadUnzipPatchTest extends AppTestBase {

	/**
	 * Range header of each request in arrival order, with "null" when a request had none.
	 */
	private final List<String> ranges = new ArrayList<String>();

	/** Serves content at /file, and the rest of it from a Range's start. */
	private String serveFile(final byte[] content) throws Exception {
		return serve("/file", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Strips non-digits, so "bytes=50000-" gives 50000; only open-ended ranges are
			// handled.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (range != null)
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
			// 206 with the remaining length, 150000 in that example.
			exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			exchange.getResponseBody().write(content, from, content.length - from);
			exchange.close();
		}) + "/file";
	}

	/** Starts the service that the app asked for, as Android would, and returns the percentages Lua got. */
	private List<Integer> download(String url, File file, int luaFunc) throws Exception {
		DownloadFileFunction.apply(url, file.getPath(), luaFunc);
		// DownloadFileFunction only asks for the service; Robolectric records the request without
		// running it, so the test starts the service below.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) means no flags and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// The function's release marks the end of the download.
		waitFor(() -> lua().contains("release " + luaFunc));
		List<Integer> percentages = new ArrayList<Integer>();
		for (String line : lua()) {
			// Takes the last number of each call line for this function, so "call 7 42" gives 42.
			if (line.startsWith("call " + luaFunc + " "))
				percentages.add(Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)));
		}
		return percentages;
	}

	private static void assertRisingTo100(List<Integer> percentages) {
		// Must rise strictly, so a repeated or falling percentage fails.
		for (int i = 1; i < percentages.size(); i++)
			assertTrue(percentages.toString(), percentages.get(i) > percentages.get(i - 1));
		assertEquals(100, (int) percentages.get(percentages.size() - 1));
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws Exception {
		byte[] content = new byte[200000];
		// A seeded Random gives the same bytes on every run.
		new Random(1).nextBytes(content);
		File file = new File(activity.getCacheDir(), "res.zip");
		assertRisingTo100(download(serveFile(content), file, 7));
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadResumesAPartialFile() throws Exception {
		byte[] content = new byte[200000];
		new Random(2).nextBytes(content);
		File file = new File(activity.getCacheDir(), "part.zip");
		FileOutputStream partial = new FileOutputStream(file);
		// Writes the first quarter, 50000 of 200000 bytes, so the download should resume from that
		// offset.
		partial.write(content, 0, 50000);
		partial.close();
		List<Integer> percentages = download(serveFile(content), file, 8);
		assertEquals("bytes=50000-", ranges.get(0));
		assertRisingTo100(percentages);
		// The first report must already be past the 25% that was on disk.
		assertTrue(percentages.get(0) > 25);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadFromAnUnreachableUrlGivesMinusOne() throws Exception {
		// Port 1 on loopback refuses connections, so the first Lua call carries -1.
		List<Integer> percentages = download("http://127.0.0.1:1/file", new File(activity.getCacheDir(), "none.zip"), 9);
		assertEquals(-1, (int) percentages.get(0));
	}

	@Test
	public void unzipExtractsFoldersAndFilesOrGivesMinusOne() throws Exception {
		File zip = new File(activity.getCacheDir(), "cards.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A directory entry, then a file inside it, then a top-level file, covering both branches
		// of extraction.
		out.putNextEntry(new ZipEntry("cards/"));
		out.putNextEntry(new ZipEntry("cards/ace.txt"));
		out.write("A".getBytes(UTF_8));
		out.putNextEntry(new ZipEntry("table.txt"));
		out.write("T".getBytes(UTF_8));
		out.close();
		File dir = new File(activity.getCacheDir(), "out");
		UNZipFunction.apply(zip.getPath(), dir.getPath(), 5);
		waitFor(() -> lua().contains("release 5"));
		// The first Lua line is the success code 0 for function 5, and the second is its release.
		assertEquals("call 5 0", lua().get(0));
		assertEquals("A", new String(Files.readAllBytes(new File(dir, "cards/ace.txt").toPath()), UTF_8));
		assertEquals("T", new String(Files.readAllBytes(new File(dir, "table.txt").toPath()), UTF_8));

		// A plain text file is not a zip, so function 6 gets -1; its call is the third log line,
		// after function 5's call and release.
		UNZipFunction.apply(new File(dir, "table.txt").getPath(), dir.getPath(), 6);
		waitFor(() -> lua().contains("release 6"));
		assertEquals("call 6 -1", lua().get(2));
	}

	/** Applies a patch from the installed APK to newApk; archiveSignature is what the rebuilt APK is signed with. */
	private Intent update(byte[] patch, String archiveSignature) throws Exception {
		String pkg = activity.getPackageName();
		// Signature of the installed package; the rebuilt archive counts as matching only when it
		// carries the same text.
		Signature installed = new Signature("0a0b");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] {installed};
		String dir = activity.getCacheDir() + "/";
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		archive.signatures = new Signature[] {new Signature(archiveSignature)};
		// Makes the package manager report this info for the path the function is expected to
		// write, the directory plus package name plus ".apk".
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(dir + pkg + ".apk", archive);

		File patchFile = new File(dir, "update.patch");
		Files.write(patchFile.toPath(), patch);
		// Error count before this run, so a new PatchThread log line marks a failure.
		int errors = logs("PatchThread").size();
		UpdateApkFromPatchFunction.apply(patchFile.getPath(), dir);
		ShadowApplication app = shadowOf(activity.getApplication());
		// Stops at whichever comes first: an installer start or a new error log.
		waitFor(() -> app.peekNextStartedActivity() != null || logs("PatchThread").size() > errors);
		// Returns null when no activity was started.
		return app.getNextStartedActivity();
	}

	@Test
	public void updateRebuildsTheApkAndOpensTheInstallerOnlyWhenSigned() throws Exception {
		byte[] oldApk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
		byte[] newApk = oldApk.clone();
		// Flips bits in one middle byte, so the old and new APKs differ in a single byte.
		newApk[newApk.length / 2] ^= 0x55;
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(oldApk, newApk, patch);

		Intent install = update(patch.toByteArray(), "0a0b");
		File rebuilt = new File(activity.getCacheDir(), activity.getPackageName() + ".apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(rebuilt), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(newApk, Files.readAllBytes(rebuilt.toPath()));

		// A different signature on the rebuilt archive must keep the installer from opening.
		assertNull(update(patch.toByteArray(), "0c0d"));
		// Bytes that are not a patch make patching fail, so no installer opens either.
		assertNull(update("not a patch".getBytes(UTF_8), "0a0b"));
	}
}
