/*
 * Checks TransportUtils' resource lookups, date text, "{property}" expansion and message dump
 * files. Unlike BeanFactory, the resource lookups throw on a null context or a blank path and
 * don't return null. The dump test builds a dated directory for a channel and a transaction. It
 * then writes two records into one file and shows that writeMsg2LocalFile appends each record with
 * a numeric header. writeLocalFile, by contrast, replaces the whole file.
 */
package cn.jalbenex.gateway.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

public class TransportUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resolvesResourcesDatesAndSystemProperties() throws Exception {
		// The context is never refreshed, but it can still load classpath resources because it is
		// itself a resource loader.
		GenericApplicationContext context = new GenericApplicationContext();
		String path = "META-INF/dubbo/com.alibaba.dubbo.rpc.Filter";
		assertTrue(TransportUtils.getResourceUrl(path, context).toString().endsWith(path));
		assertTrue(TransportUtils.getResourceFile(path, context).isFile());
		// With null as the first argument, getResource gives the same URL as the context-based
		// lookup.
		assertEquals(TransportUtils.getResource(null, path), TransportUtils.getResourceUrl(path, context));

		assertEquals(TransportUtils.formatDate(new Date(), "yyyyMMdd"), TransportUtils.getYYYYMMDD());

		// A "{name}" token is replaced by the system property of that name.
		assertEquals(System.getProperty("user.home") + "/x", TransportUtils.resolverSystemProperties("{user.home}/x"));
		// an unset property leaves its bare name
		assertEquals("no.such.property/x", TransportUtils.resolverSystemProperties("{no.such.property}/x"));
	}

	@Test
	public void resourceLookupsRefuseAMissingContextOrABlankPath() throws Exception {
		try {
			TransportUtils.getResourceUrl("a.xml", null);
			fail();
		} catch (RuntimeException e) {
			// The message text is checked exactly as the code writes it.
			assertEquals("applicationContext is null, pls init it!", e.getMessage());
		}
		try {
			// A path of only whitespace counts as blank.
			TransportUtils.getResourceFile(" ", new GenericApplicationContext());
			fail();
		} catch (RuntimeException e) {
			assertEquals("file localtion is blank!", e.getMessage());
		}
	}

	@Test
	public void dumpsMessagesAsTimestampedRecordsInOneFile() throws Exception {
		// The trailing separator is needed because makeupMsgDir joins its parts directly after
		// this prefix.
		String dumpDir = folder.getRoot().getPath() + File.separator;
		String dir = TransportUtils.makeupMsgDir(dumpDir, "CH01", "T01", "UTF-8");
		// Layout: dump root, today's yyyyMMdd, the channel, then the transaction code and charset
		// joined by "_".
		assertEquals(dumpDir + TransportUtils.getYYYYMMDD() + File.separator + "CH01" + File.separator + "T01_UTF-8", dir);
		String name = TransportUtils.makeupMsgFileName("T01", "L9");
		// The name is the transaction code, the second argument and a number, all joined by "_".
		assertTrue(name, name.matches("T01_L9_\\d+"));

		TransportUtils.writeMsg2LocalFile(dir, name, "first".getBytes());
		TransportUtils.writeMsg2LocalFile(dir, name, "second".getBytes());
		String dump = new String(Files.readAllBytes(new File(dir, name).toPath()));
		// Each record is a number and ":" on one line followed by the message, and records are
		// separated by a newline with none after the last.
		assertTrue(dump, dump.matches("\\d+:\nfirst\n\\d+:\nsecond"));

		TransportUtils.writeLocalFile(dir, "plain", "old text".getBytes());
		TransportUtils.writeLocalFile(dir, "plain", "new".getBytes());
		// The second write replaces the file, so none of the longer old text remains.
		assertArrayEquals("new".getBytes(), Files.readAllBytes(new File(dir, "plain").toPath()));
	}
}
