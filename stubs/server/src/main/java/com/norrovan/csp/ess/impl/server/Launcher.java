// Stand-in for the platform: the Geronimo server's part for the app (platform, JACC, JAAS realm, Tomcat 7).
package com.norrovan.csp.ess.impl.server;

import com.norrovan.csp.common.base.util.CheckGeronimo;
import com.norrovan.csp.ess.client.EssManagerClient;
import com.norrovan.csp.ess.impl.cia.CiaServer;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.ess.impl.oss.OssServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.URIParameter;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextHandler;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.FilterDef;
import org.apache.catalina.deploy.FilterMap;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.apache.geronimo.security.ContextManager;
import org.apache.geronimo.security.realm.providers.GeronimoUserPrincipal;
import org.apache.geronimo.security.realm.providers.RequestCallback;

/**
 * Starts the CIA and OSS stand-ins, the platform, and the app in embedded Tomcat 7 on localhost.
 * System properties: csp.port (default 8080), csp.contextPath (default /demo), csp.devMode (default false).
 */
public final class Launcher {

	private static final String SUBJECT_KEY = "javax.security.auth.Subject.container";
	private static final String REALM = "CSPRealm";

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		final Tomcat tomcat;
		try {
			tomcat = start();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(tomcat)));
		tomcat.getServer().await();
	}

	/** Starts everything; returns once the app is deployed, or throws if it failed to start. */
	public static Tomcat start() throws Exception {
		CiaServer.start();
		OssServer.start();
		System.setProperty(CheckGeronimo.SERVER_PRESENT_PROPERTY, "true");
		EssManagerClient.getInstance().setEssMgr(EssManagerImpl.getInstance());
		PolicyContext.registerHandler(SUBJECT_KEY, new SubjectHandler(), true);
		// csp-jaas.config reads the dev mode option as ${csp.devMode}
		System.setProperty("csp.devMode", System.getProperty("csp.devMode", "false"));
		Configuration jaas = Configuration.getInstance("JavaLoginConfig",
				new URIParameter(Launcher.class.getResource("/csp-jaas.config").toURI()));

		int port = Integer.getInteger("csp.port", 8080);
		String contextPath = System.getProperty("csp.contextPath", "/demo");
		File baseDir = Files.createTempDirectory("csp-server").toFile();
		File docBase = new File(baseDir, "webapp");
		docBase.mkdir();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(baseDir.getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "localhost");
		tomcat.setAddDefaultWebXmlToWebapp(false);
		// no web.xml: Tomcat finds the app's @WebListener and @WebServlet classes in the jars on the class path
		Context context = tomcat.addWebapp(contextPath, docBase.getAbsolutePath());
		context.setParentClassLoader(Launcher.class.getClassLoader());
		context.getPipeline().addValve(new LoginValve(jaas));
		FilterDef servlet31 = new FilterDef();
		servlet31.setFilterName("Servlet31Request");
		servlet31.setFilter(new Servlet31Filter());
		context.addFilterDef(servlet31);
		FilterMap servlet31Map = new FilterMap();
		servlet31Map.setFilterName("Servlet31Request");
		servlet31Map.addURLPattern("/*");
		context.addFilterMap(servlet31Map);
		tomcat.start();
		if (!context.getState().isAvailable()) {
			stop(tomcat);
			throw new IllegalStateException("The app failed to start (see the log above)");
		}
		System.out.println("CSP app started: http://localhost:" + port + contextPath + "/");
		return tomcat;
	}

	public static void stop(Tomcat tomcat) {
		try {
			tomcat.stop();
			tomcat.destroy();
			System.out.println("CSP app stopped");
		} catch (LifecycleException e) {
			e.printStackTrace();
		}
	}

	/** JACC handler: the Subject of the caller the realm logged in on this thread. */
	private static final class SubjectHandler implements PolicyContextHandler {
		@Override
		public boolean supports(String key) {
			return SUBJECT_KEY.equals(key);
		}

		@Override
		public String[] getKeys() {
			return new String[] { SUBJECT_KEY };
		}

		@Override
		public Object getContext(String key, Object data) {
			return ContextManager.getCurrentCaller();
		}
	}

	/**
	 * Runs before the app's filters: Tomcat 7 implements Servlet 3.0, while CXF 3.6 asks every request
	 * for Servlet 3.1's getContentLengthLong().
	 */
	private static final class Servlet31Filter implements Filter {
		@Override
		public void init(FilterConfig config) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
				@Override
				public long getContentLengthLong() {
					return getContentLength();
				}
			}, response);
		}

		@Override
		public void destroy() {
		}
	}

	/** The realm: a JAAS login of every request before the app's filters; 401 when it fails. */
	private static final class LoginValve extends ValveBase {
		private final Configuration jaas;

		LoginValve(Configuration jaas) {
			super(true);
			this.jaas = jaas;
		}

		@Override
		public void invoke(Request request, Response response) throws IOException, ServletException {
			Subject subject;
			try {
				subject = ContextManager.login(REALM, callbacks -> {
					for (Callback callback : callbacks) {
						if (!(callback instanceof RequestCallback)) {
							throw new UnsupportedCallbackException(callback);
						}
						((RequestCallback) callback).setRequest(request.getRequest());
					}
				}, jaas).getSubject();
			} catch (LoginException e) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			Set<GeronimoUserPrincipal> users = subject.getPrincipals(GeronimoUserPrincipal.class);
			if (!users.isEmpty()) {
				request.setUserPrincipal(users.iterator().next());
			}
			ContextManager.setCallers(subject, subject);
			try {
				getNext().invoke(request, response);
			} finally {
				ContextManager.clearCallers();
			}
		}
	}
}
