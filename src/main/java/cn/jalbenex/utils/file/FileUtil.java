/*
 * Compresses a single file into a gzip file, and offers helpers that create a file together with
 * its parent directories or mark a file for deletion. gzip derives the output path, creates it
 * through checkAndCreate and streams the source into a GZIPOutputStream. It reports every failure
 * by returning null instead of throwing.
 */
package cn.jalbenex.utils.file;

import cn.jalbenex.utils.ParameterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

	public static final String GZIP_SUB_FIX = ".gz";
	public static final String GZIP_SUB_FIX_FORMAT = "(?i)^.*\\.gz$";
	/**
	 * Matches any path ending in .gz regardless of case, so "out.GZ" is kept as is.
	 */
	private static final Pattern GZIP_PATTERN = Pattern
			.compile(GZIP_SUB_FIX_FORMAT);

	/**
	 * 压缩文件
	 * 
	 * @param srcFilePath
	 *            源文件
	 * @param desFilePath
	 *            目的文件
	 * @return 实际压缩文件路径
	 */
	public static String gzip(String srcFilePath, String desFilePath) {
		String retFilePath = null;
		if (StringUtils.isBlank(srcFilePath) || StringUtils.isBlank(desFilePath)) {
			logger.error("srcFilePath:{} or desFilePath:{} is null",
					srcFilePath, desFilePath);
			return retFilePath;
		}

		File srcFile = new File(srcFilePath);
		if (!srcFile.exists() || !srcFile.isFile()) {
			logger.error("srcFile is not exists or not a file:{}", srcFilePath);
			return retFilePath;
		}

		/** 判断压缩文件路径是否是gzip **/
		if (GZIP_PATTERN.matcher(desFilePath).matches()) {
			retFilePath = desFilePath;
		} else {
			// Otherwise ".gz" is appended, so "out.tar" becomes "out.tar.gz".
			retFilePath = ParameterUtils.combine(desFilePath, GZIP_SUB_FIX);
		}

		File desFile = new File(retFilePath);
		if (!checkAndCreate(desFile)) {
			logger.error("创建压缩文件失败:{}", desFilePath);
			return null;
		}

		FileInputStream inStream = null;
		GZIPOutputStream gzoutStream = null;
		try {
			inStream = new FileInputStream(srcFile);
			// FileOutputStream truncates the file created above, so any existing content at that
			// path is replaced.
			gzoutStream = new GZIPOutputStream(new FileOutputStream(desFile));
			byte[] cache = new byte[512];
			int readLen = -1;
			// Copies in 512-byte chunks until read returns -1.
			while ((readLen = inStream.read(cache)) > -1) {
				gzoutStream.write(cache, 0, readLen);
			}

		} catch (IOException e) {
			logger.error("压缩文件失败", e);
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					logger.error("关闭输入流失败", e);
				}
				inStream = null;
			}

			// Closing the gzip stream writes its trailer, and a failed close makes the method
			// return null. This block also runs after the catch returns null.
			if (gzoutStream != null) {
				try {
					gzoutStream.flush();
				} catch (IOException e) {
					logger.error("刷新输出流失败", e);
				}

				try {
					gzoutStream.close();
				} catch (IOException e) {
					logger.error("关闭输出流失败", e);
					retFilePath = null;
				}
				gzoutStream = null;
			}
		}

		return retFilePath;
	}

	/**
	 * 创建文件，并创建文件夹
	 * 
	 * @param file
	 * @return
	 */
	public static boolean checkAndCreate(File file) {
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name, and then no directory is created.
		if (dir != null && !dir.exists()) {
			if (!dir.mkdirs()) {
				logger.error("目录创建失败:{}", dir.getPath());
				return false;
			}
		}

		// An existing file counts as success and is left untouched.
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					logger.error("创建压缩文件失败:{}", file.getPath());
					return false;
				}
			} catch (IOException e) {
				logger.error("创建压缩文件异常：{}", file.getPath(), e);
				return false;
			}
		}

		return true;
	}

	public static void remove(String path) {
		if (StringUtils.isNotBlank(path)) {
			File file = new File(path);
			// deleteOnExit only registers the file for deletion when the JVM exits normally. The
			// file stays on disk until then.
			file.deleteOnExit();
		}
	}

}
