package de.calbezo.kenmei.integration.widget.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Collection of utility methods when interacting with a HttpMethod.
 *
 */
public final class HttpMethodUtils {

	private static final String UTF8_URL_ENCODING = "UTF-8";
	private static final String DEFAULT_URL_ENCODING = UTF8_URL_ENCODING;

	
	private HttpMethodUtils() {	}

	/**
	 * Adds a parameter to the HttpMethod. If the method is
	 * an instance of a PostMethod the parameter is added as parameter of the
	 * PostMethod. In all other cases the method adds the parameter as GET 
	 * parameter.
	 * @param method parameter should be added to.
	 * @param name name of the parameter added.
	 * @param value value of the parameter added.
	 * @throws UnsupportedEncodingException in case the parameter name or value could not be encoded.
	 */
	public static void addParameter(HttpMethod method, String name, String value) throws UnsupportedEncodingException {
		// A PostMethod gets the parameter in its body. Any other method gets it appended,
		// URL-encoded, to the query string.
		if (method instanceof PostMethod) {
			PostMethod postMeth = (PostMethod) method;
			postMeth.addParameter(name, value);
		} else {
			addGetParameter(method, name, value);
		}
	}
	
	/**
	 * Adds a GET parameter to the HttpMethods query. The parameter name and its value
	 * will be URL encoded.
	 * @param method parameter should be added to.
	 * @param name name of the parameter added.
	 * @param value value of the parameter added.
	 * @throws UnsupportedEncodingException in case the parameter name or value could not be encoded.
	 */
	public static void addGetParameter(HttpMethod method, String name, String value) throws UnsupportedEncodingException {
		String query = method.getQueryString();
		
		// A null or blank query gets no leading "&". For example, query "a=1" with name "b" and
		// value "x y" gives "a=1&b=x+y".
		if (query == null) {
			query = "";
		} else if (query.trim().length() > 0) {
			query += "&";
		}
		query += urlEncode(name, UTF8_URL_ENCODING) + "=" + urlEncode(value, UTF8_URL_ENCODING);
		method.setQueryString(query);
	}
	
	/**
	 * Parses the HttpMethods URI query string to retrieve its HTTP GET parameters.
	 * @param queryString query to be parsed for its parameters.
	 * @return a Map containing the parameter name as a key and the parameter value as value
	 */
	public static Map<String, String> parseQueryString(String queryString) {
		Map<String, String> map = new HashMap<String, String>();
		if (queryString != null) {
			// Values are not URL-decoded. "flag", "a=" and "a=b=c" do not split into exactly two
			// parts, so they are dropped. A repeated name keeps its last value.
			String[] parameters = queryString.split("&");
			for (String parameter : parameters) {
				String[] keyAndValue = parameter.split("=");
				if (keyAndValue.length == 2) {
					String key = keyAndValue[0];
					String value = keyAndValue[1];
					map.put(key, value);
				}
			}
		}
		return map;
	}
	
	private static String urlEncode(String s, String encoding) throws UnsupportedEncodingException {
        // Both callers pass UTF-8. A null name or value makes URLEncoder throw
        // NullPointerException.
        if (encoding == null) {
            encoding = DEFAULT_URL_ENCODING; //a sane default
        }
        return URLEncoder.encode(s, encoding);
    }
}
