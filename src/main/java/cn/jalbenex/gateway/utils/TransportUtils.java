/*
 * Gathers static helpers for the gateway transport: resolving Spring resources to a URL or file,
 * formatting dates, finding class-path resources, writing message dumps to disk and expanding
 * {property} placeholders from system properties. makeupMsgDir and makeupMsgFileName build date-,
 * channel- and transaction-based names, and the two writers create missing directories before
 * writing. Write failures are logged at warn level and swallowed, so callers get no exception.
 * Shared state is limited to the logger, the compiled placeholder pattern and the two byte values
 * used as record markers.
 */
package cn.jalbenex.gateway.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

public class TransportUtils {
    private static Logger logger = LoggerFactory.getLogger(TransportUtils.class);
    /**
     * Matches a brace-enclosed name with no '/' or '}' inside, e.g. "{user.home}" in
     * "{user.home}/lang". "{a/b}" and "{}" are left untouched.
     */
    private static Pattern pattern = Pattern.compile("\\{([^/\\}]+)\\}");

    /**
     * A path with no ':' gets a "classpath:" prefix, e.g. "conf/a.xml" becomes
     * "classpath:conf/a.xml", while "file:/tmp/a.xml" is passed through as given. A Windows path
     * such as "C:\a.xml" also contains ':' and is therefore not prefixed.
     */
    public static URL getResourceUrl(String path, ApplicationContext applicationContext) throws IOException {
        if (applicationContext == null)
            throw new RuntimeException("applicationContext is null, pls init it!");

        if (StringUtils.isBlank(path))
            throw new RuntimeException("file localtion is blank!");

        Resource res = null;
        if (path.indexOf(":") < 0) {
            res = applicationContext.getResource("classpath:" + path);
        } else {
            res = applicationContext.getResource(path);
        }

        return res.getURL();

    }

    /**
     * Resolves the path the same way as getResourceUrl, but Resource.getFile needs a resource that
     * lives on the file system; one packed inside a jar raises an IOException here.
     */
    public static File getResourceFile(String path, ApplicationContext applicationContext) throws IOException {
        if (applicationContext == null)
            throw new RuntimeException("applicationContext is null, pls init it!");

        if (StringUtils.isBlank(path))
            throw new RuntimeException("file localtion is blank!");

        Resource res = null;
        if (path.indexOf(":") < 0) {
            res = applicationContext.getResource("classpath:" + path);
        } else {
            res = applicationContext.getResource(path);
        }

        return res.getFile();

    }

    public static String getYYYYMMDD() {
        return formatDate(new Date(), "yyyyMMdd");
    }

    /**
     * A new SimpleDateFormat is built on each call because the class is not thread-safe. obj must
     * be a Date or a Number (epoch millis), otherwise format throws IllegalArgumentException.
     */
    public static String formatDate(Object obj, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(obj);
    }

    /**
     * With a null loader the current thread's context class loader is used instead.
     */
    public static URL getResource(ClassLoader loader, String path) {
        if (loader != null)
            return loader.getResource(path);
        else
            return Thread.currentThread().getContextClassLoader().getResource(path);
    }

    /**
     * Replaces any existing file with data. The stream is flushed and closed in finally, each step
     * in its own try, so a failing flush still lets close run.
     */
    public static void writeLocalFile(String dirPath, String fileName, byte[] data) {
        FileOutputStream out = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dirPath + File.separator + fileName);
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            logger.warn("{}=>>写失败,目录:{}", fileName, dirPath, e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    logger.warn("writeLocalFile flush失败");
                }
                try {
                    out.close();
                } catch (Exception e) {
                    logger.warn("writeLocalFile close失败");
                }
                out = null;
            }
        }

    }

    /**
     * 0x0A is the ASCII line feed and 0x3A the ASCII colon; writeMsg2LocalFile writes them as
     * single bytes to delimit records.
     */
    public static int LINE_BREAK = 0X0A;
    public static int COLON = 0X3A;

    /**
     * dumpDir is used as a plain prefix, so it must end with a separator. For example, "/dump/",
     * "C1", "T1", "GBK" gives "/dump/<yyyyMMdd>/C1/T1_GBK" on a system whose separator is '/'.
     */
    public static String makeupMsgDir(String dumpDir, String channelCode, String transCode, String encoding) {
        StringBuffer sb = new StringBuffer(dumpDir);
        sb.append(getYYYYMMDD()).append(File.separator).append(channelCode).append(File.separator).append(transCode).append("_").append(encoding);
        return sb.toString();
    }

    /**
     * For example, ("T1", "L9") gives "T1_L9_<current millis>", so repeated calls within one
     * millisecond produce the same name.
     */
    public static String makeupMsgFileName(String transCode, String logId) {
        StringBuffer sb = new StringBuffer(transCode);
        sb.append("_").append(logId).append("_").append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Each call appends one record of the form <millis>":"LF<data>. When the file already exists,
     * a leading LF separates the new record from the previous one's data.
     */
    public static void writeMsg2LocalFile(String dirPath, String fileName, byte[] data) {
        FileOutputStream out = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dirPath + File.separator + fileName);
            // The existence check decides both the append mode and whether the separating line
            // feed is written, so it must happen before the stream is opened.
            boolean isAppend = file.exists();
            out = new FileOutputStream(file, isAppend);
            if(isAppend)
                out.write(LINE_BREAK);//同时用0X0A做行标记
            out.write(String.valueOf(System.currentTimeMillis()).getBytes());//记录时间戳
            out.write(COLON);//用0X3A做时间戳的结尾
            out.write(LINE_BREAK);
            out.write(data);
        } catch (Exception e) {
            logger.warn("{}=>>写失败,目录:{}", fileName, dirPath, e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    logger.warn("writeLocalFile flush失败");
                }
                try {
                    out.close();
                } catch (Exception e) {
                    logger.warn("writeLocalFile close失败");
                }
                out = null;
            }
        }

    }

    /**
     * 解析形如 {sys.path.key}的系统变量配置,eg:{user.home}/onlineTranning/lang
     */
    public static String resolverSystemProperties(String para) {
        // Blank input, null included, is returned unchanged after a warning.
        if (StringUtils.isBlank(para)) {
            logger.warn("待解析的字符串 is null or empty!");
            return para;
        }
        String res = para;
        // Each pass resolves one placeholder and replaces every occurrence of it. For example,
        // with user.home=/home/u, "{user.home}/lang" becomes "/home/u/lang", and the next find
        // fails and ends the loop. A property value that itself contains "{x}" is expanded again
        // on a later pass.
        while (true) {
            Matcher matcher = pattern.matcher(res);
            if (!matcher.find()) {
                break;
            }
            String exp = matcher.group();// eg:{user.home}
            String proName = exp.replace("{", "").replace("}", "");// eg:user.home
            String property = System.getProperty(proName);
            // An unset property is replaced by its bare name, e.g. "{foo}/x" becomes "foo/x". This
            // still removes the braces, so the same placeholder is not matched again.
            if (property == null) {
                logger.warn("{}=>>system property not set in this expression:{}", proName, para);
                property = proName;
            }
            res = res.replace(exp, property);
        }
        return res;
    }
}
