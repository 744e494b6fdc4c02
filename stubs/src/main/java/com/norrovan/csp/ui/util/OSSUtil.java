// Stand-in for the platform: stores uploaded files and images in the storage service (OSS) and crops images.
package com.norrovan.csp.ui.util;

import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.oss.OssServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Files go to the enterprise's bucket of the OSS stand-in, as "/{folder}/{n}-{file name}". Every
 * result holds "resourceHost" (url.oss.static.host of common.properties) and "resourcePath"
 * ("/{bucket}/{folder}/..."): host plus path reads the bytes back over HTTP. An image to crop is
 * addressed by its path or host plus path.
 */
public final class OSSUtil {

	private static final AtomicLong counter = new AtomicLong();
	private static String staticHost;

	private OSSUtil() {
	}

	public static Map<String, Object> uploadImage(String fileName, InputStream in) throws IOException {
		byte[] bytes = readAll(in);
		readImage(bytes);
		return new HashMap<String, Object>(store("images", fileName, bytes));
	}

	public static Map<String, Object> uploadFile(String fileName, InputStream in) throws IOException {
		return new HashMap<String, Object>(store("files", fileName, readAll(in)));
	}

	/** Stores the given part of a stored image as a new image. */
	public static Map<String, String> cropImage(String url, int x, int y, int width, int height) throws IOException {
		String path = url.startsWith(staticHost()) ? url.substring(staticHost().length()) : url;
		byte[] bytes = OssServer.read(path);
		if (bytes == null) {
			throw new IOException("image not found: " + url);
		}
		return crop(path.substring(path.lastIndexOf('/') + 1), bytes, x, y, width, height, null);
	}

	/** Stores the given part of the uploaded image, in the folder given or the images folder. */
	public static Map<String, String> uploadCropImage(String fileName, InputStream in, int x, int y, int width,
			int height, String folder) throws IOException {
		return crop(fileName, readAll(in), x, y, width, height, folder);
	}

	private static Map<String, String> crop(String fileName, byte[] bytes, int x, int y, int width, int height,
			String folder) throws IOException {
		BufferedImage part = readImage(bytes).getSubimage(x, y, width, height);
		String format = fileName != null && fileName.lastIndexOf('.') > 0
				? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "png";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(part, format, out)) {
			format = "png";
			ImageIO.write(part, format, out);
		}
		String name = fileName == null ? "crop." + format : fileName;
		return store(folder == null ? "images" : folder, name, out.toByteArray());
	}

	private static BufferedImage readImage(byte[] bytes) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			throw new IOException("not an image");
		}
		return image;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static Map<String, String> store(String folder, String fileName, byte[] bytes) {
		String name = fileName == null ? "file" : fileName.substring(fileName.replace('\\', '/').lastIndexOf('/') + 1);
		String bucket = PlatformData.get().getJSONObject("enterprise").getString("id");
		String path = OssServer.store(bucket, "/" + folder.replaceAll("[^_0-9A-Za-z/-]", "_") + "/"
				+ counter.incrementAndGet() + "-" + name.replaceAll("[^_0-9A-Za-z.-]", "_"), bytes);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resourceHost", staticHost());
		result.put("resourcePath", path);
		return result;
	}

	private static synchronized String staticHost() {
		if (staticHost == null) {
			Properties common = new Properties();
			try (InputStream in = OSSUtil.class.getClassLoader().getResourceAsStream("common.properties")) {
				common.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			staticHost = common.getProperty("url.oss.static.host");
		}
		return staticHost;
	}
}
