// Stand-in for the platform: the storage service (OSS) on loopback, keeping buckets and their objects in memory.
package com.norrovan.csp.ess.impl.oss;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * Answers the calls of HttpOssService: PUT /bucket/init/{1|0}, GET /bucket/info, PUT/GET/HEAD/DELETE
 * /ufile/{bucket}{name}, PUT /image/{bucket}{name} and PUT /convert/{bucket}{name}. Every request must
 * carry the Authorization HttpOssService builds: appKey as in ccs.properties and authInfo the hex
 * HMAC-SHA1 of paramInfo with the appSecret of ccs.properties, paramInfo naming this method and path.
 * The bucket is the org id of paramInfo. The "version" header "[key,WxH];..." makes a copy of an image
 * scaled to W x H pixels, stored as name_key. Errors are {"errorCode", "error_info"}. The static host
 * (url.oss.static.host, on the same port) answers GET {staticPath}/{bucket}{name} without Authorization.
 */
public final class OssServer {

	private static HttpServer server;
	private static Properties ccs;
	private static String hostPath;
	private static String staticPath;
	private static final Map<String, JSONObject> buckets = new HashMap<String, JSONObject>();
	private static final Map<String, Map<String, byte[]>> objects = new HashMap<String, Map<String, byte[]>>();

	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		Refusal(int status, String code, String info) {
			super(info);
			this.status = status;
			this.code = code;
		}
	}

	private OssServer() {
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			Properties common = new Properties();
			ccs = new Properties();
			try (InputStream in = OssServer.class.getClassLoader().getResourceAsStream("common.properties");
					InputStream in2 = OssServer.class.getClassLoader().getResourceAsStream("ccs.properties")) {
				common.load(in);
				ccs.load(in2);
			}
			URI host = URI.create(common.getProperty("url.oss.host"));
			hostPath = host.getPath();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), host.getPort()), 0);
			server.createContext(hostPath.isEmpty() ? "/" : hostPath, OssServer::handle);
			staticPath = URI.create(common.getProperty("url.oss.static.host")).getPath();
			server.createContext(staticPath, OssServer::serveStatic);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String method = ex.getRequestMethod();
		int status = 200;
		byte[] reply;
		try {
			String path = ex.getRequestURI().getRawPath().substring(hostPath.length());
			JSONObject param = authorise(ex, path);
			String orgId = param.getString("orgId");
			String[] parts = path.split("/", 4);
			if (path.startsWith("/bucket/")) {
				reply = bucket(path, method, orgId).toJSONString().getBytes(StandardCharsets.UTF_8);
			} else if (parts.length == 4 && "|ufile|image|convert|".contains("|" + parts[1] + "|")) {
				reply = object(parts[1], method, orgId, parts[2], "/" + parts[3], body, ex.getRequestHeaders().getFirst("version"));
			} else {
				throw new Refusal(501, "10001", method + " " + path + " is not in the stand-in");
			}
		} catch (Refusal r) {
			status = r.status;
			reply = new JSONObject(true).fluentPut("errorCode", r.code).fluentPut("error_info", r.getMessage()).toJSONString()
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, "HEAD".equals(method) ? -1 : reply.length);
		if (!"HEAD".equals(method)) {
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	/** Stores the bytes as object name ("/...") in the bucket, made public if new; answers the path under the static host. */
	public static synchronized String store(String bucket, String name, byte[] bytes) {
		start();
		if (!objects.containsKey(bucket)) {
			bucket("/bucket/init/1", "PUT", bucket);
		}
		objects.get(bucket).put(name, bytes);
		return "/" + bucket + name;
	}

	/** The bytes at a path under the static host ("/bucket/name"), or null. */
	public static synchronized byte[] read(String path) {
		String[] parts = path.split("/", 3);
		Map<String, byte[]> stored = parts.length == 3 ? objects.get(parts[1]) : null;
		return stored == null ? null : stored.get("/" + parts[2]);
	}

	/** GET of the static host (no Authorization): the stored bytes. */
	private static void serveStatic(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(staticPath.length());
		byte[] bytes = "GET".equals(ex.getRequestMethod()) ? read(path) : null;
		if (bytes == null) {
			bytes = new JSONObject(true).fluentPut("errorCode", "404").fluentPut("error_info", "no object " + path)
					.toJSONString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, bytes.length);
		} else {
			String type = URLConnection.guessContentTypeFromName(path);
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(200, bytes.length);
		}
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The paramInfo of a valid Authorization header for this method and path. */
	private static JSONObject authorise(HttpExchange ex, String path) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null) {
			throw new Refusal(401, "10004", "no Authorization");
		}
		JSONObject auth = JSON.parseObject(new String(Base64.getMimeDecoder().decode(header), StandardCharsets.UTF_8));
		if (!ccs.getProperty("appKey").equals(auth.getString("appKey"))) {
			throw new Refusal(401, "10006", "unknown appKey " + auth.getString("appKey"));
		}
		String paramInfo = auth.getString("paramInfo");
		String expected = new HmacUtils(HmacAlgorithms.HMAC_SHA_1, ccs.getProperty("appSecret").getBytes(StandardCharsets.UTF_8))
				.hmacHex(paramInfo.getBytes(StandardCharsets.UTF_8));
		JSONObject param = JSON.parseObject(paramInfo);
		if (!expected.equals(auth.getString("authInfo")) || !path.equals(param.getString("uri"))
				|| !ex.getRequestMethod().equals(param.getString("method"))) {
			throw new Refusal(403, "25012", "signature does not match " + ex.getRequestMethod() + " " + path);
		}
		return param;
	}

	private static JSONObject bucket(String path, String method, String orgId) {
		JSONObject bucket = buckets.get(orgId);
		if (path.matches("/bucket/init/[01]") && "PUT".equals(method)) {
			if (bucket == null) {
				bucket = new JSONObject(true).fluentPut("bucketName", orgId).fluentPut("orgId", orgId).fluentPut("active", 1)
						.fluentPut("createTime", LocalDateTime.now().withNano(0).toString());
				buckets.put(orgId, bucket);
				objects.put(orgId, new HashMap<String, byte[]>());
			}
			return bucket.fluentPut("isPublic", Integer.valueOf(path.substring(path.length() - 1)));
		}
		if (!"/bucket/info".equals(path) || !"GET".equals(method)) {
			throw new Refusal(501, "10001", method + " " + path + " is not in the stand-in");
		}
		if (bucket == null) {
			throw new Refusal(404, "404", "no bucket for org " + orgId);
		}
		long total = objects.get(orgId).values().stream().mapToLong(b -> b.length).sum();
		return new JSONObject(true).fluentPut("volumeTotal", String.valueOf(total)).fluentPutAll(bucket);
	}

	private static byte[] object(String kind, String method, String orgId, String bucket, String name, byte[] body,
			String version) {
		if (!bucket.equals(orgId)) {
			throw new Refusal(403, "25012", "bucket " + bucket + " is not the bucket of org " + orgId);
		}
		Map<String, byte[]> stored = objects.get(bucket);
		if (stored == null) {
			throw new Refusal(404, "404", "no bucket " + bucket);
		}
		JSONObject reply = new JSONObject(true);
		if ("PUT".equals(method) && !"convert".equals(kind)) {
			stored.put(name, body);
			reply.fluentPut("file", true).fluentPut("size", body.length);
			if ("ufile".equals(kind)) {
				return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
			}
		} else if (!stored.containsKey(name)) {
			throw new Refusal(404, "404", "no object " + name + " in bucket " + bucket);
		}
		if ("image".equals(kind) || "convert".equals(kind) && "PUT".equals(method)) {
			return reply.fluentPut("version", versions(stored, name, version)).toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		if ("DELETE".equals(method) && "ufile".equals(kind)) {
			stored.remove(name);
			return reply.fluentPut("deleted", name).toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		if (("GET".equals(method) || "HEAD".equals(method)) && "ufile".equals(kind)) {
			return stored.get(name);
		}
		throw new Refusal(501, "10001", method + " /" + kind + " is not in the stand-in");
	}

	/** For each "[key,WxH]" of the version header, whether name_key could be made. */
	private static List<Boolean> versions(Map<String, byte[]> stored, String name, String version) {
		List<Boolean> done = new ArrayList<Boolean>();
		for (String v : version == null || version.isEmpty() ? new String[0] : version.split(";")) {
			String[] kv = v.replaceAll("[\\[\\]]", "").split(",");
			try {
				String[] size = kv[1].split("x");
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored.get(name)));
				if (image == null) {
					throw new IOException(name + " is not an image");
				}
				BufferedImage scaled = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = scaled.createGraphics();
				g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				String format = name.substring(name.lastIndexOf('.') + 1);
				if (!ImageIO.write(scaled, format, out)) {
					ImageIO.write(scaled, "png", out);
				}
				stored.put(name + "_" + kv[0], out.toByteArray());
				done.add(true);
			} catch (IOException | RuntimeException e) {
				done.add(false);
			}
		}
		return done;
	}
}
