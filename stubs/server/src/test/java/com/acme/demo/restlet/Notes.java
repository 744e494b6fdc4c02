package com.acme.demo.restlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.common.base.rest.RestAttachment;
import com.norrovan.csp.rest.restlet.Restlet;
import com.norrovan.csp.rest.restlet.RestletUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.core.MediaType;

/**
 * The app's sample restlet at /restlet/Notes: notes kept in memory, id to text.
 */
public class Notes extends Restlet {

	private static final Map<Long, String> notes = new ConcurrentSkipListMap<Long, String>();
	private static final AtomicLong lastId = new AtomicLong();

	/** GET /restlet/Notes[?q=text]: the notes whose text contains q. */
	@Override
	public Object doGet(Map<String, String[]> queryParameters) {
		String[] q = queryParameters.get("q");
		Map<String, Object> found = new LinkedHashMap<String, Object>();
		for (Map.Entry<Long, String> e : notes.entrySet()) {
			if (q == null || e.getValue().contains(q[0])) {
				found.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return found;
	}

	/** GET /restlet/Notes/{id}: the note, or nothing (204). */
	@Override
	public Object doGetId(Map<String, String[]> queryParameters, Long id) {
		String text = notes.get(id);
		return text == null ? null : note(id, text);
	}

	/** POST /restlet/Notes with {"text":...}. */
	@Override
	public Object doPost(Map<String, String[]> queryParameters, String jsonString) {
		return add(JSON.parseObject(jsonString).getString("text"));
	}

	/** POST /restlet/Notes with any other body: the body is the text. */
	@Override
	public Object doPost(Map<String, String[]> queryParameters, String payloadType, String payload) {
		Map<String, Object> added = add(payload);
		added.put("type", payloadType);
		return added;
	}

	@Override
	public Object doPutId(Map<String, String[]> queryParameters, String payload, Long id) {
		notes.replace(id, JSON.parseObject(payload).getString("text"));
		return doGetId(queryParameters, id);
	}

	@Override
	public Object doDeleteId(Map<String, String[]> queryParameters, String payload, Long id) {
		notes.remove(id);
		return null;
	}

	/** GET /restlet/Notes/count: the number of notes as plain text. */
	public Object doGetcount(Map<String, String[]> queryParameters) {
		RestletUtils.setResponseType(MediaType.TEXT_PLAIN);
		return String.valueOf(notes.size());
	}

	/** GET /restlet/Notes/export: all notes as a text file download. */
	public Object doGetexport(Map<String, String[]> queryParameters) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Long, String> e : notes.entrySet()) {
			text.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		}
		return RestletUtils.createDownload("notes.txt", text.toString(), MediaType.TEXT_PLAIN);
	}

	/** Multipart POST /restlet/Notes: each uploaded file becomes a note. */
	@Override
	public Object doUpload(Map<String, String[]> queryParameters, List<RestAttachment> atts) {
		Map<String, Object> ids = new LinkedHashMap<String, Object>();
		for (RestAttachment att : atts) {
			try (InputStream in = att.getInputStream()) {
				ids.put(att.getFileName(), add(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("id"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return ids;
	}

	private static Map<String, Object> add(String text) {
		Long id = lastId.incrementAndGet();
		notes.put(id, text);
		return note(id, text);
	}

	private static Map<String, Object> note(Long id, String text) {
		JSONObject note = new JSONObject(true);
		note.put("id", id);
		note.put("text", text);
		return note;
	}
}
