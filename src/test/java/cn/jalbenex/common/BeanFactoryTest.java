/*
 * Checks BeanFactory's static lookups against a Spring context that Spring itself gives it. Each
 * test builds a context with BeanFactory as the configuration class, adds one bean, and closes
 * everything afterwards. The tests show two behaviours: a null context argument falls back to the
 * context BeanFactory was given, and failed lookups return null instead of throwing.
 */
package cn.jalbenex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BeanFactoryTest {

	private AnnotationConfigApplicationContext context;

	@Before
	public void startSpring() {
		context = new AnnotationConfigApplicationContext(BeanFactory.class);
		// The context is already refreshed, so the bean is added as a ready singleton without a
		// definition.
		context.getBeanFactory().registerSingleton("greeting", "hello");
	}

	@After
	public void stopSpring() {
		context.close();
		// Clears the static context so the next test sees only the context it creates.
		BeanFactory.cleanApplicationContext();
	}

	@Test
	public void looksUpBeansAndResourcesThroughTheContextSpringHandedIn() throws Exception {
		assertEquals("hello", BeanFactory.getBean("greeting"));
		assertEquals("hello", BeanFactory.getBean("greeting", String.class));
		String path = "META-INF/dubbo/com.alibaba.dubbo.cache.CacheFactory";
		// A null context argument still resolves, because BeanFactory uses the context Spring gave
		// it.
		assertTrue(BeanFactory.getResourceUrl(path, null).toString().endsWith(path));
		assertTrue(BeanFactory.getResourceFile(path, null).isFile());
	}

	@Test
	public void prefixedPathsPassAsTheyAreAndFailuresGiveNull() throws Exception {
		File file = File.createTempFile("bean-factory", ".txt");
		file.deleteOnExit();
		// A path with a "file:" prefix is resolved as a file path and is not looked up on the
		// classpath.
		assertEquals(file.getCanonicalFile(), BeanFactory.getResourceFile("file:" + file.getPath(), context).getCanonicalFile());
		assertNull(BeanFactory.getResourceUrl(" ", null));
		assertNull(BeanFactory.getResourceFile("", null));
		// An unknown classpath resource yields null and raises no exception.
		assertNull(BeanFactory.getResourceUrl("no/such/resource.txt", null));
		// a class inside a jar has a URL but is no file on disk
		assertNull(BeanFactory.getResourceFile("org/slf4j/Logger.class", null));
	}
}
