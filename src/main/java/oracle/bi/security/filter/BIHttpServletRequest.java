/*
 * Wraps a servlet request so that its body can be read once, parsed as form-encoded parameters and
 * then replayed, and so that extra headers and a subject token can be added. fill drains the
 * container's body into _httpData and builds _parameterMap. After that, getInputStream and the
 * parameter methods serve the stored copy instead of the container. setSubjectToken stores bytes
 * that every replayed stream appends after the body, so the token shows up only in streams opened
 * after fill. Headers from addHeader are merged into the header lookups, and getRemoteUser and
 * getUserPrincipal fall back to session or BI subject data when the container reports no user.
 */
package oracle.bi.security.filter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.BISubjectUtils;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BISubjectToken;
import oracle.bi.util.StringUtils;

public class BIHttpServletRequest extends
		HttpServletRequestWrapper
{
	/**
	 * Holds the full request body captured by fill; while it is null, the container's own stream
	 * and parameters are used.
	 */
	private byte[] _httpData = null;
	/**
	 * Holds the UTF-8 bytes of "&SubjectToken=..." that each replayed stream appends after
	 * _httpData.
	 */
	private byte[] _tokenData = null;
	/**
	 * Maps each parameter name to its values in body order; a value is null when its pair has no
	 * '=' or nothing after it.
	 */
	private Map<String, List<String>> _parameterMap = null;
	/**
	 * Created lazily by addHeader, so null means no header was added.
	 */
	private Map<String, String> _customHeaders;
	private static final String HEADER_FORWARDED_CONTEXT = "X-BI-FORWARDED-CONTEXT";

	public BIHttpServletRequest(HttpServletRequest request)
	{
		super(request);
	}

	public void addHeader(String name, String value)
	{
		if (_customHeaders == null)
		{
			_customHeaders = new HashMap<String, String>();
		}
		// A second call with the same name replaces the earlier value, and the HashMap lookup
		// needs an exact match of case.
		_customHeaders.put(name, value);
	}

	@Override
	public String getHeader(String name)
	{
		String value = null;
		if (_customHeaders != null)
		{
			// An added header takes precedence over the container's value of the same name.
			value = _customHeaders.get(name);
		}
		if (value == null)
		{
			value = super.getHeader(name);
		}
		return value;
	}

	@Override
	public Enumeration<String> getHeaders(String name)
	{
		if (_customHeaders == null)
		{
			return super.getHeaders(name);
		}
		List<String> allHeaders = new ArrayList<String>();
		Enumeration<String> requestHeaders = super.getHeaders(name);
		while (requestHeaders.hasMoreElements())
		{
			allHeaders.add(requestHeaders.nextElement());
		}
		if (_customHeaders.containsKey(name))
		{
			// The added value comes after the container's values, so a name present in both yields
			// both.
			allHeaders.add(_customHeaders.get(name));
		}
		return Collections.enumeration(allHeaders);
	}

	@Override
	public Enumeration<String> getHeaderNames()
	{
		if (_customHeaders == null)
		{
			return super.getHeaderNames();
		}
		List<String> allHeaderNames = new ArrayList<String>();
		Enumeration<String> requestHeaderNames = super.getHeaderNames();
		while (requestHeaderNames.hasMoreElements())
		{
			allHeaderNames.add(requestHeaderNames.nextElement());
		}
		// A name set both by the container and by addHeader appears twice.
		_customHeaders.keySet().forEach(allHeaderNames::add);
		return Collections.enumeration(allHeaderNames);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException
	{
		// A new stream over the stored bytes is built on every call, so the body can be read again
		// from the start after fill.
		ServletInputStream result = _httpData != null ? new BIServletInputStream() : super.getInputStream();
		return result;
	}

	public String getBIContextPath()
	{
		// A header set by addHeader or sent by the client wins over the servlet context path.
		String biContextPath = getHeader(HEADER_FORWARDED_CONTEXT);
		if (biContextPath == null) {
			biContextPath = getContextPath();
		}
		return biContextPath;
	}

	@Override
	public String getRemoteUser() {
		String username = super.getRemoteUser();
		if (StringUtils.isEmpty(username)) {
			// The fallback goes first to the login ID of a subject cached in an existing session,
			// then to an added X-BI-REMOTE-USER header; getSession(false) keeps this lookup from
			// creating a session.
			HttpSession session = getSession(false);
			if (session != null) {
				BISubject biSubject = (BISubject) session.getAttribute("oracle.bi.security.subject");
				if (biSubject != null) {
					username = biSubject.getLoginID();
				}
			}
			if (StringUtils.isEmpty(username) && _customHeaders != null) {
				username = _customHeaders.get("X-BI-REMOTE-USER");
			}
		}
		return username;
	}

	@Override
	public Principal getUserPrincipal() {
		Principal userPrincipal = super.getUserPrincipal();

		if (userPrincipal == null) {
			// fall back to the BI subject when the container provides no principal
			try {
				// A BISecurityException thrown here leaves the result null.
				BISubject subject = BISubjectUtils.getBISubject();
				userPrincipal = subject.getUser();
			} catch (BISecurityException e) {
			}
		}

		return userPrincipal;
	}

	public void fill()
	{
		BufferedInputStream bufInput = null;
		try
		{
			// Before fill has run, _httpData is null, so this reads the container's stream; the
			// finally block closes that stream through the buffered wrapper.
			InputStream input = getInputStream();
			bufInput = new BufferedInputStream(input);
			byte[] data = new byte[1024 * 10];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int read;
			while ((read = bufInput.read(data)) != -1)
			{
				buffer.write(data, 0, read);
			}
			// The body is stored before parsing, so getInputStream replays these bytes even if
			// decoding below throws.
			_httpData = buffer.toByteArray();
			int length = _httpData.length;
			System.out.println("HTTP Request Stream - Size=" + length);
			_parameterMap = new HashMap<String, List<String>>();
			String allParamString = new String(_httpData, Charset.forName("UTF-8"));
			// Example: the body "a=1&b&c=" gives a→["1"], b→[null] and c→[null]; an empty body
			// gives one key "" with a null value.
			String[] params = allParamString.split("&");
			for (String param : params)
			{
				int equalsIndex = param.indexOf('=');
				length = param.length();
				if (equalsIndex < 0)
				{
					// Without an '=', the whole piece becomes the key.
					equalsIndex = length;
				}
				String key = URLDecoder.decode(param.substring(0, equalsIndex), "UTF-8");
				// URLDecoder also turns '+' into a space.
				String value = length > equalsIndex + 1 ? URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8") : null;
				List<String> values = _parameterMap.get(key);
				if (values == null)
				{
					values = new ArrayList<String>();
					values.add(value);
					_parameterMap.put(key, values);
				}
				else
				{
					values.add(value);
				}
				System.out.println("Parsed HTTP Parameter: Key=" + key);
			}
		}
		catch (IOException ex)
		{
			// Checked read errors become unchecked because fill declares no exceptions.
			throw new RuntimeException("error reading stream", ex);
		}
		finally
		{
			if (bufInput != null)
			{
				try
				{
					bufInput.close();
				}
				catch (IOException ex)
				{
					throw new RuntimeException("error reading stream", ex);
				}
			}
		}
	}

	@Override
	public String getParameter(String parameterName)
	{
		String result = null;
		if (_parameterMap != null)
		{
			List<String> values = _parameterMap.get(parameterName);
			if (values != null && !values.isEmpty())
			{
				// A stored null value is returned as null rather than falling back to the
				// container.
				result = values.get(0);
			}
			else
			{
				result = super.getParameter(parameterName);
			}
		}
		else
		{
			result = super.getParameter(parameterName);
		}
		return result;
	}

	@Override
	public Map<String, String[]> getParameterMap()
	{
		Map<String, String[]> result;
		if (_parameterMap != null)
		{
			// A fresh map of arrays is built on each call, so changes to the result do not reach
			// _parameterMap.
			result = new HashMap<String, String[]>();
			_parameterMap.keySet().forEach(it -> {
				List<String> values = _parameterMap.get(it);
				result.put(it, values.toArray(new String[values.size()]));
			});
		}
		else
		{
			result = super.getParameterMap();
		}
		return result;
	}

	void setSubjectToken(BISubjectToken subjectToken) throws BISecurityException
	{
		try
		{
			String tokenValue = subjectToken.toString();
			// The leading '&' makes the token a further pair after the body's last parameter;
			// _parameterMap is not updated, so getParameter does not see it.
			String tokenHTTPParam = "&SubjectToken=" + tokenValue;
			_tokenData = tokenHTTPParam.getBytes("UTF-8");
			setAttribute("subjectToken", subjectToken);
			System.out.println("Injected SubjectToken:");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new BISecurityFilterException("OBI-SEC-99999", ex);
		}
	}

	private class BIServletInputStream extends ServletInputStream
	{
		private byte[] _data = null;
		private BufferedInputStream _input = null;

		BIServletInputStream()
		{
			if (_tokenData != null)
			{
				// Copies the body and then the token into one array; without a token, the stored
				// body array is read directly.
				int combinedLength = _httpData.length + _tokenData.length;
				_data = new byte[combinedLength];
				int mark = 0;
				System.arraycopy(_httpData, 0, _data, mark, _httpData.length);
				mark += _httpData.length;
				System.arraycopy(_tokenData, 0, _data, mark, _tokenData.length);
			}
			else
			{
				_data = _httpData;
			}
			ByteArrayInputStream input = new ByteArrayInputStream(_data);
			// The BufferedInputStream supports mark and reset, which the overrides below pass
			// through.
			_input = new BufferedInputStream(input);
		}

		@Override
		public int available() throws IOException
		{
			return _input.available();
		}

		@Override
		public void close() throws IOException
		{
			_input.close();
		}

		@Override
		public synchronized void mark(int readLimit)
		{
			_input.mark(readLimit);
		}

		@Override
		public boolean markSupported()
		{
			return _input.markSupported();
		}

		@Override
		public int read() throws IOException
		{
			return _input.read();
		}

		@Override
		public int read(byte[] b) throws IOException
		{
			return _input.read(b);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			return _input.read(b, off, len);
		}

		@Override
		public synchronized void reset() throws IOException
		{
			_input.reset();
		}

		@Override
		public long skip(long n) throws IOException
		{
			return _input.skip(n);
		}
	}
}
