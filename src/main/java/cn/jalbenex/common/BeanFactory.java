/*
 * Keeps Spring's ApplicationContext in a static field so code outside the container can fetch
 * beans and resources through static calls. Spring fills the field when it builds this component,
 * so every static lookup works only after that and until cleanApplicationContext empties it.
 */
package cn.jalbenex.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class BeanFactory implements ApplicationContextAware {
	private static final Logger LOGGER = LoggerFactory.getLogger(BeanFactory.class);
	private static ApplicationContext ctx;
	
	public BeanFactory() {}
	
	/**
	 * Spring calls this while creating the bean, and it replaces the context seen by every static
	 * caller.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		ctx = applicationContext;
	}
	
	public static Object getBean(String name) {
		return ctx.getBean(name);
	}
	
	public static <T> T getBean(String name, Class<T> requiredType) {
		return ctx.getBean(name, requiredType);
	}
	
	public static ApplicationContext getApplicationContext() {
		return ctx;
	}
	/**
	 * Afterwards getBean dereferences a null field and throws NullPointerException until a context
	 * is set again.
	 */
	public static void cleanApplicationContext(){
		ctx = null;
	}

	/**
	 * step1. 获得配置在appContext.xml中的bean
	 * 	<bean id="resourceToBeInjected" class="test.resource.ResourceForSpringSide" />
	 * 	<bean id="resourceTemplate"  class="test.resource.ResourceForSpringSide" />
	 * 
	 * step2. 获得资源文件URL，注此处提供appContext的原因是可能在其他的application中使用
	 * 	cn.jalbenex.common.BeanFactory.getResourceUrl("template/splash.vm", appContext);
	 * 
	 * @param path 资源路径，没有前缀时默认为classpath资源
	 * @param appContext 为null时使用当前上下文
	 * @return 资源URL，获取失败时为null
	 */
	public static URL getResourceUrl(String path, ApplicationContext appContext){
		// A null context falls back to the stored one, which must already be set.
		if(appContext == null) appContext = ctx;
		URL url = null;
		if(!StringUtils.isBlank(path)){
			Resource res = null;
			// Example: "template/splash.vm" becomes "classpath:template/splash.vm", while
			// "file:conf/a.vm" already has a prefix and goes to Spring unchanged.
			if(path.indexOf(":")<0){//没有前缀，默认为classpath资源
				res = appContext.getResource(new StringBuilder("classpath:").append(path).toString());
			}else{
				res = appContext.getResource(path);
			}
			// An unresolvable resource is logged and yields null, as does a blank path.
			try {
				url = res.getURL();
			} catch (IOException e) {
				LOGGER.error("getResourceUrl失败", e);
			}
		}
		return url;
	}

	public static File getResourceFile(String path, ApplicationContext appContext){
		if(appContext == null) appContext = ctx;
		File file = null;
		if(!StringUtils.isBlank(path)){
			Resource res = null;
			if(path.indexOf(":")<0){//没有前缀，默认为classpath资源
				res = appContext.getResource(new StringBuilder("classpath:").append(path).toString());
			}else{
				res = appContext.getResource(path);
			}
			try {
				// getFile throws IOException for a resource that is not on the file system, such
				// as one inside a jar, so that case also returns null.
				file = res.getFile();
			} catch (IOException e) {
				LOGGER.error("getResourceFile失败", e);
			}
		}
		return file;
	}
}
