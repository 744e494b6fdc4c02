/*
 * Sets the request character encoding before the rest of the chain runs. init reads the "encoding"
 * parameter, defaulting to UTF-8 when it is blank, and the "ignore" flag. doFilter applies the
 * encoding when ignore is set or the client sent none, and skips all of this when the current app
 * user id is 0.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.StringUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class SetCharacterEncodingFilter implements Filter
{

	private static Logger logger = LoggerFactory.getLogger(SetCharacterEncodingFilter.class);

	private static final String ENCODING_PARAM = "encoding";
	private static final String IGNORE_PARAM = "ignore";

	private String encoding = null;

	private boolean ignore = false;

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
        logger.info("Set Character Encoding to " + encoding);
	}

	public String getEncoding()
	{
		return (this.encoding);
	}

	/**
	 * Returns the configured encoding whatever the request is; a subclass can override it to
	 * choose per request.
	 */
	protected String selectEncoding(ServletRequest request)
	{
		return (this.encoding);
	}

	public void setIgnore(boolean ignore)
	{
		this.ignore = ignore;
	}

	public boolean isIgnore()
	{
		return (this.ignore);
	}

	public void init(FilterConfig config) throws ServletException
	{
		String encodingParam = config.getInitParameter(ENCODING_PARAM);
		if (StringUtils.isBlank(encodingParam)) {
            logger.info("encoding has not been configured, using UTF-8 as default");
            encodingParam="UTF-8";
        } else {
            logger.info("configured encoding is " + encodingParam);
        }
		setEncoding(encodingParam);
		String ignoreParam = config.getInitParameter(IGNORE_PARAM);
		// Only a case-insensitive "true" turns ignore on; "yes", a blank value or a missing
		// parameter leave it off.
		if (StringUtils.isNotBlank(ignoreParam) && ignoreParam.equalsIgnoreCase("true")) {
            setIgnore(true);
        } else {
            setIgnore(false);
        }
		
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		logger.debug(" Filter started......");
		if (!AppWorkManager.getCurrAppUserId().equals(0L)){
			// With ignore on, a client-declared encoding such as ISO-8859-1 is replaced; with it
			// off, only requests without an encoding get the default. The encoding must be set
			// before parameters are read, which is why this precedes chain.doFilter.
			if (ignore || (request.getCharacterEncoding() == null))
			{
				String characterEncoding = selectEncoding(request);
				// Null only if setEncoding(null) was called after init, in which case the request
				// is left unchanged.
				if (characterEncoding != null)
				{
					request.setCharacterEncoding(characterEncoding);
				}
			}
		} else {
			logger.debug(" Filter processing skipped");
		}
		chain.doFilter(request, response);
	}

	public void destroy()
	{
	}
}
