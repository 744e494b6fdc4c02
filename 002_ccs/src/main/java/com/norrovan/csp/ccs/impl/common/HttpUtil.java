/*
 * Wrappers over Apache HttpClient for query-string GETs and form POSTs. Each call builds a fresh
 * client through getHttpClient, using the configured timeouts and a retry handler, and closes it
 * in a finally block, so no connection state carries over between calls. Non-200 status codes and
 * other failures surface as CcsException, and an existing CcsException is rethrown unchanged, not
 * wrapped again. The GET path reads the whole body into a string and attaches it to the response
 * as a header named body, which the two-argument GET reads back.
 */
package com.norrovan.csp.ccs.impl.common;

import com.norrovan.csp.ccs.api.common.CcsException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {

	private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

	public static String HttpGetAction(String urlPath, Map<String, String> datas) throws CcsException {
		try {
			HttpResponse response = HttpGetAction(urlPath, datas, null);
			// No extra headers are sent; the body comes from the header that the three-argument
			// overload sets before returning.
			return response.getFirstHeader("body").getValue();
		} catch (CcsException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CcsException(ex);
		}
	}

	public static HttpResponse HttpGetAction(String urlPath, Map<String, String> datas, Map<String, String> headers)
			throws CcsException {
		// datas must not be null; an empty map sends the bare URL with no question mark.
		String _params = "";
		// 构造参数
		if (!datas.isEmpty()) {
			_params = "?";
			Set<String> keys = datas.keySet();
			boolean isFrist = true;
			try {
				for (String key : keys) {
					if (isFrist) {
						// Only values are URL-encoded, keys go in as is. For example, {q: "a b"}
						// becomes ?q=a+b, and pairs follow the map's iteration order.
						_params += key + "=" + URLEncoder.encode(datas.get(key), "UTF-8");
						isFrist = false;
					} else {
						_params += "&" + key + "=" + URLEncoder.encode(datas.get(key), "UTF-8");
					}

				}
			} catch (UnsupportedEncodingException e) {
				throw new CcsException(e);
			}
		}

		// A new client per call. It is closed in finally, so the response must be fully read
		// before leaving the try.
		HttpClient client = getHttpClient();
		HttpResponse response = null;
		try {
			HttpGet get = new HttpGet(urlPath + _params);
			if (headers != null && headers.size() > 0) {

				for (String key : headers.keySet()) {
					get.addHeader(key, headers.get(key));
				}

			}

			response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {

				throw new CcsException("Get " + urlPath + " failed, http code:" + statusCode);
			}

			HttpEntity resEntity = response.getEntity();
			// The entity is read to a string while the client is still open; the response object
			// returned later only carries this copied text.
			String data = EntityUtils.toString(resEntity);
			EntityUtils.consume(resEntity);
			// the body is handed back to the caller as a synthetic "body" header
			response.setHeader("body",data);
		} catch (CcsException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CcsException(ex);
		} finally {
			HttpClientUtils.closeQuietly(client);
		}

		// Returned after the client is closed; callers should rely on the body header, not the
		// entity stream.
		return response;
	}

	public static String HttpPostAction(String urlPath, Map<String, String> datas) throws CcsException {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		// datas must not be null; an empty map posts an empty form.
		Set<String> keys = datas.keySet();

		if (keys.size() > 0) {
			for (String key : keys) {
				ps.add(new BasicNameValuePair(key, datas.get(key)));
			}
		}

		String data = null;
		HttpClient client = getHttpClient();
		HttpResponse response = null;

		try {
			HttpPost post = new HttpPost(urlPath);
			// Values are form-encoded as UTF-8; the content type and encoding are set explicitly
			// on the entity.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			entity.setContentEncoding("UTF-8");
			post.setEntity(entity);

			response = client.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			// The body is read before the status check so a failure message can include the
			// server's reply text.
			data = EntityUtils.toString(resEntity);
			EntityUtils.consume(resEntity);

			if (statusCode != HttpStatus.SC_OK) {
				throw new CcsException("Post " + urlPath + " failed, http code:" + statusCode + ", " + data);
			}
		} catch (CcsException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CcsException(ex);
		} finally {
			HttpClientUtils.closeQuietly(client);
		}

		return data;
	}

	

	/**
	 * Each call returns a new client with its own config, and the caller owns and must close it.
	 */
	public static HttpClient getHttpClient() {
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(Constants.CONNECTION_TIMEOUT.intValue())
				.setSocketTimeout(Constants.CONNECTION_TIMEOUT.intValue()) 
				.build();

		HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				// executionCount counts attempts made so far, so this check comes first and caps a
				// request at three attempts, even for the retryable case below.
				if (executionCount >= 3) {
					// 如果超过最大重试次数,那么就不要继续了
					logger.info("Retry times " + executionCount);
					return false;
				}
				// A connection dropped without a reply is retried; an SSL handshake failure is
				// not.
				if (exception instanceof NoHttpResponseException) {// 如果服务器丢掉了连接，那么就重试
					logger.info("No http response,retry");
					return true;
				}
				if (exception instanceof SSLHandshakeException) {// 不要重试SSL握手异常
					logger.info("No SSL handshake exception");
					return false;
				}

				HttpRequest request = (HttpRequest) context.getAttribute("http.request");

				// Requests without a body, such as GET, are retried; requests carrying an entity,
				// such as the form POST, are not, so a POST is not resent.
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
				if (idempotent) {
					logger.info("is idempotent, retry");
					return true;// 如果请求被认为是幂等的，那么就重试
				} else {
					logger.info("not idempotent");
					return false;
				}

			}
		};
		return HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).setRetryHandler(retryHandler).build();
	}
}
