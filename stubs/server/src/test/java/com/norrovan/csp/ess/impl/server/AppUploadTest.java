package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AppUploadTest {

	private static final String APP = "/services/1.0/app/";

	/** Status and body of a multipart POST with one part, signed in by the session cookie. */
	private static String[] upload(String cookie, String path, String fileName, String type, byte[] bytes) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppClient.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: "
					+ type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String[] { String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
	}

	/** The bytes at the stored resource's host plus path. */
	private static byte[] read(JSONObject stored) throws Exception {
		try (InputStream in = new URL(stored.getString("resourceHost") + stored.getString("resourcePath")).openStream()) {
			return in.readAllBytes();
		}
	}

	private static BufferedImage image(byte[] bytes) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	@Test
	public void uploadedFilesAndCropsAreReadBackFromTheStorageHost() throws Exception {
		BufferedImage picture = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(3, 2, 0xff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);

		HttpURLConnection signIn = (HttpURLConnection) new URL(AppClient.base() + APP + "locale?code="
				+ AppClient.code("alice", "alice-pass")).openConnection();
		assertEquals("en", new String(signIn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		String cookie = signIn.getHeaderField("Set-Cookie").split(";")[0];

		String[] image = upload(cookie, APP + "uploadImage", "pic.png", "image/png", png.toByteArray());
		assertEquals(image[1], "200", image[0]);
		JSONObject stored = JSON.parseObject(image[1]);
		assertArrayEquals(png.toByteArray(), read(stored));

		String[] file = upload(cookie, APP + "uploadFile", "notes.txt", "application/octet-stream", "two\nlines".getBytes());
		assertEquals("two\nlines", new String(read(JSON.parseObject(file[1])), StandardCharsets.UTF_8));

		String[] part = upload(cookie, APP + "uploadCropImage?x=3&y=2&width=5&height=4", "pic.png", "image/png", png.toByteArray());
		BufferedImage cropped = image(read(JSON.parseObject(part[1]).getJSONObject("data")));
		assertEquals(5, cropped.getWidth());
		assertEquals(0xff0000, cropped.getRGB(0, 0) & 0xffffff);

		HttpURLConnection c = (HttpURLConnection) new URL(AppClient.base() + APP + "cropImage?x=2&y=1&width=4&height=3&url="
				+ stored.getString("resourceHost") + stored.getString("resourcePath")).openConnection();
		c.setRequestProperty("Cookie", cookie);
		JSONObject again = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		BufferedImage second = image(read(again));
		assertEquals(3, second.getHeight());
		assertEquals(0xff0000, second.getRGB(1, 1) & 0xffffff);

		// Only octet-stream parts are files: a text part is not found.
		String[] text = upload(cookie, APP + "uploadFile", "notes.txt", "text/plain", "x".getBytes());
		assertEquals("400", text[0]);
		assertEquals("UPLOAD_FILE_NOT_FOUND", JSON.parseObject(text[1]).getString("errorId"));
	}
}
