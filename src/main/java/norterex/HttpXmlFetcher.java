/*
 * Fetches an XML document by HTTP GET with Basic authentication, trying https first. fetch signals
 * a 301, 302 or 303 reply, and a 403 over https, by throwing RedirectException. fetchDocument
 * catches it once and retries only to an https URL on the same host; otherwise it throws an
 * IOException naming the target. Other failures surface as HttpResponseException carrying the
 * status code.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.miratra.common.io.IoUtils;
import org.jetbrains.annotations.NotNull;

abstract class HttpXmlFetcher implements RepositoryLister {
	private final SettingsHolder context;
	private final ConnectionProvider environment;
	/**
	 * Set to true at the start of each fetchDocument call.
	 */
	private boolean usingHttps;

	protected HttpXmlFetcher(@NotNull SettingsHolder context, @NotNull ConnectionProvider environment) {
		this.context = context;
		this.environment = environment;
	}

	protected final boolean isUsingHttps() {
		return usingHttps;
	}

	protected final XmlDocument fetchDocument(String address, String userName, String password) throws IOException, XmlException {
		try {
			usingHttps = true;
			return fetch(new URL("https://" + address), userName, password);
		} catch (RedirectException e) {
			// retry once, at the redirect target or else over plain http; the credentials go again
			// only over https to the same host
			String uri = e.redirectLocation != null ? e.redirectLocation : "http://" + address;
			URL target = new URL(uri);
			if (!"https".equals(target.getProtocol()) || !target.getHost().equalsIgnoreCase(new URL("https://" + address).getHost())) {
				throw new IOException("The server sent the request on to " + uri + "; the password is sent only over https to " + new URL("https://" + address).getHost() + ".");
			}
			LOG.info("Following the redirect to " + uri);
			// A second RedirectException from this call is not caught, so it reaches the caller as
			// an IOException.
			return fetch(target, userName, password);
		}
	}

	protected String toXmlString(XmlElement element) throws IOException {
		StringWriter writer = new StringWriter(8192);
		new XmlWriter(writer, " ", true, "").write(element);
		return writer.toString();
	}

	private XmlDocument fetch(URL url, String userName, String password) throws IOException, XmlException {
		URLConnection connection = HttpConnections.open(url, context, environment);
		HttpURLConnection http = (HttpURLConnection) connection;
		http.setDoOutput(true);
		http.setRequestProperty("Accept", "application/xml");
		http.setRequestProperty("Content-type", "application/xml");
		// The header value is the Base64 form of user:password, encoded in the platform default
		// charset.
		String auth = IoUtils.encodeBase64((userName + ":" + password).getBytes());
		try {
			connection.setRequestProperty("Authorization", "Basic " + auth);
		} catch (IllegalArgumentException e) {
			throw new IOException("Setting 'Authorization' request property has failed. Make sure you are using your usual username/password, not API tokens.");
		}
		http.setRequestMethod("GET");
		InputStream raw;
		try {
			raw = IoUtils.openInputStream(connection);
		} catch (IOException e) {
			int code = http.getResponseCode();
			// a 403 over https lets the caller retry, which refuses plain http
			if (code == 403 && url.getProtocol().equals("https")) throw new RedirectException(null);
			throw new HttpResponseException(e, code);
		}
		int code = http.getResponseCode();
		// Any other status, including 200, is parsed as XML, and the stream is closed whether or
		// not parsing succeeds.
		if (code != 301 && code != 302 && code != 303) {
			try {
				XmlDocument document = new XmlParser(raw).parse();
				if (LOG.isDebugEnabled()) LOG.debug("got the following document:\n" + toXmlString(document));
				return document;
			} finally {
				raw.close();
			}
		}
		raw.close();
		// A missing Location header gives a null location, which fetchDocument turns into the
		// plain http address.
		throw new RedirectException(http.getHeaderField("Location"));
	}
}
