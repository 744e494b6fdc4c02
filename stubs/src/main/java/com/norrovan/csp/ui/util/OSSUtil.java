// Stand-in for the platform: stores uploaded files and images and crops images.
package com.norrovan.csp.ui.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Files are kept in a local folder (system property "csp.oss.dir", by default "csp-oss" in the
 * temp folder) rather than in the storage service. Every result holds "resourceHost" (the folder's
 * file: URI) and "resourcePath" (the file's path in that folder); a stored image is addressed by
 * either its path or host plus path.
 */
public final class OSSUtil {

	private static final Path ROOT = Paths.get(System.getProperty("csp.oss.dir",
			Paths.get(System.getProperty("java.io.tmpdir"), "csp-oss").toString())).toAbsolutePath().normalize();
	private static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());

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
		String path = url.startsWith(ROOT.toUri().toString()) ? url.substring(ROOT.toUri().toString().length()) : url;
		Path file = ROOT.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
		if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
			throw new IOException("image not found: " + url);
		}
		return crop(file.getFileName().toString(), Files.readAllBytes(file), x, y, width, height, null);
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
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Map<String, String> store(String folder, String fileName, byte[] bytes) throws IOException {
		String name = fileName == null ? "file" : Paths.get(fileName).getFileName().toString();
		String path = folder.replaceAll("[^_0-9A-Za-z/-]", "_") + "/" + counter.incrementAndGet() + "-" + name;
		Path file = ROOT.resolve(path).normalize();
		if (!file.startsWith(ROOT)) {
			throw new IOException("invalid folder: " + folder);
		}
		Files.createDirectories(file.getParent());
		Files.write(file, bytes);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resourceHost", ROOT.toUri().toString());
		result.put("resourcePath", path);
		return result;
	}
}
