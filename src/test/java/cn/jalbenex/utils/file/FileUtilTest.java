/*
 * Checks FileUtil's gzip and remove on a temporary folder. gzip creates any missing parent folders
 * and adds ".gz" unless the target already ends with that suffix in any case. It returns the path
 * it wrote, or null for a missing or blank source. The first test decompresses the output and
 * compares it with the original bytes. remove doesn't delete the file straight away.
 */
package cn.jalbenex.utils.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void gzipsIntoNewFoldersAddingTheSuffix() throws Exception {
		File src = folder.newFile("msg.txt");
		byte[] text = "a message worth keeping, a message worth keeping".getBytes();
		Files.write(src.toPath(), text);
		// Neither "out" nor "deeper" exists yet, so gzip must create them.
		String target = new File(folder.getRoot(), "out/deeper/msg").getPath();

		String written = FileUtil.gzip(src.getPath(), target);
		// The suffix is added when it is missing.
		assertEquals(target + ".gz", written);
		// An existing ".GZ" is kept as written, since the suffix check ignores case.
		assertEquals(target + ".GZ", FileUtil.gzip(src.getPath(), target + ".GZ"));

		GZIPInputStream in = new GZIPInputStream(new FileInputStream(written));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		assertArrayEquals(text, out.toByteArray());
	}

	@Test
	public void aMissingSourceOrBlankPathGivesNull() throws Exception {
		assertNull(FileUtil.gzip(new File(folder.getRoot(), "missing").getPath(), folder.getRoot() + "/x"));
		assertNull(FileUtil.gzip(" ", folder.getRoot() + "/x"));
		// Neither failed call left an output file behind.
		assertTrue(!new File(folder.getRoot(), "x.gz").exists());
	}

	@Test
	public void removeDeletesOnlyAtExit() throws Exception {
		File file = folder.newFile("later");
		FileUtil.remove(file.getPath());
		// The file still exists right after remove, because deletion waits until the JVM exits.
		assertTrue(file.exists());
	}
}
