/*
 * Runs the web app under src/main/webapp in an embedded Jetty server on a free loopback port.
 * target/classes is added to the web app's class path, and web.xml is rewritten by
 * regex/replacement pairs into a temporary descriptor. Tests send their requests to url and call
 * stop when done; the int/legc_id form points the app at an SSO server port and a legc_id.
 */
package com.api;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The real web app from src/main/webapp in embedded Jetty on loopback, with its own class loader
 * (as WEB-INF/classes would give) and WEB-INF/web.xml changed by regex/replacement pairs.
 */
public class WebApp {
	public final Server server;
	public final String url;

	private WebApp(Server server) {
		this.server = server;
		// The server binds port 0, so the real port is read from the first connector, which is why
		// the constructor runs only after start.
		this.url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static WebApp start(String... edits) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")), StandardCharsets.UTF_8);
		// Pairs are applied in order to the whole file; with an odd count the last regex has no
		// partner and indexing fails.
		for (int i = 0; i < edits.length; i += 2)
			xml = xml.replaceAll(edits[i], edits[i + 1]);
		// The edited descriptor goes to a temporary file that is deleted when the JVM exits, so
		// src/main/webapp/WEB-INF/web.xml is never changed.
		File descriptor = File.createTempFile("web", ".xml");
		descriptor.deleteOnExit();
		Files.write(descriptor.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setDescriptor(descriptor.getPath());
		context.setExtraClasspath("target/classes");
		// EnvConfiguration and PlusConfiguration bind web.xml's env-entry values under
		// java:comp/env, and AnnotationConfiguration finds annotated classes and container
		// initializers.
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(),
				new PlusConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		// Only apache-jsp jars on the container class path are scanned, so JSP support is found
		// without scanning every jar the tests load.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		Server server = new Server(new InetSocketAddress("localhost", 0));
		server.setHandler(context);
		server.start();
		return new WebApp(server);
	}

	/** The web app with its SSO server at ssoPort and the given legc_id. */
	public static WebApp start(int ssoPort, String legc_id) throws Exception {
		// Each value is replaced only where it is an element's whole text; for example, >9090<
		// becomes >5151< for port 5151.
		return start(">9090<", ">" + ssoPort + "<", ">APP1<", ">" + legc_id + "<");
	}

	public void stop() throws Exception {
		server.stop();
	}
}
