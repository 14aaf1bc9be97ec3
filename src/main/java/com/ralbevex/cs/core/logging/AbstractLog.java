package com.ralbevex.cs.core.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the commons-logging Log implementations. The configuration comes from the commons-logging
 * properties (commons-logging.properties), where a logger's name gives its level: TRACE, DEBUG,
 * INFO, WARN, ERROR or FATAL, and INFO when it has none. Each enabled message is formatted into one
 * line and handed to {@link #write(String, Throwable)}.
 */
public abstract class AbstractLog implements Log {
	private static final String[] LEVEL_NAMES = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
	private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4, FATAL = 5;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final String m_sName;
	private final int m_iLevel;

	protected AbstractLog(final String sName) {
		m_sName = sName;
		int iLevel = INFO;
		final String sLevel = getProperty(sName);
		for (int i = 0; null != sLevel && i < LEVEL_NAMES.length; i++) {
			if (LEVEL_NAMES[i].equalsIgnoreCase(sLevel.trim()))
				iLevel = i;
		}
		m_iLevel = iLevel;
	}

	/**
	 * @return the value the commons-logging properties give the name, or null
	 */
	protected String getProperty(final String sName) {
		final Object value = LogFactory.getFactory().getAttribute(sName);
		return null == value ? null : value.toString();
	}

	/**
	 * Writes one formatted line, followed by the stack trace of oThrowable when it is not null.
	 */
	protected abstract void write(String sLine, Throwable oThrowable);

	private void log(final int iLevel, final Object oMessage, final Throwable oThrowable) {
		if (iLevel < m_iLevel)
			return;
		final StringBuilder line = new StringBuilder();
		line.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date())).append("] ");
		line.append('[').append(LEVEL_NAMES[iLevel]).append("] ");
		line.append('[').append(m_sName).append("] ");
		line.append(oMessage).append(LINE_SEPARATOR);
		write(line.toString(), oThrowable);
	}

	public boolean isTraceEnabled() {
		return m_iLevel <= TRACE;
	}

	public boolean isDebugEnabled() {
		return m_iLevel <= DEBUG;
	}

	public boolean isInfoEnabled() {
		return m_iLevel <= INFO;
	}

	public boolean isWarnEnabled() {
		return m_iLevel <= WARN;
	}

	public boolean isErrorEnabled() {
		return m_iLevel <= ERROR;
	}

	public boolean isFatalEnabled() {
		return m_iLevel <= FATAL;
	}

	public void trace(final Object oMessage) {
		log(TRACE, oMessage, null);
	}

	public void trace(final Object oMessage, final Throwable oThrowable) {
		log(TRACE, oMessage, oThrowable);
	}

	public void debug(final Object oMessage) {
		log(DEBUG, oMessage, null);
	}

	public void debug(final Object oMessage, final Throwable oThrowable) {
		log(DEBUG, oMessage, oThrowable);
	}

	public void info(final Object oMessage) {
		log(INFO, oMessage, null);
	}

	public void info(final Object oMessage, final Throwable oThrowable) {
		log(INFO, oMessage, oThrowable);
	}

	public void warn(final Object oMessage) {
		log(WARN, oMessage, null);
	}

	public void warn(final Object oMessage, final Throwable oThrowable) {
		log(WARN, oMessage, oThrowable);
	}

	public void error(final Object oMessage) {
		log(ERROR, oMessage, null);
	}

	public void error(final Object oMessage, final Throwable oThrowable) {
		log(ERROR, oMessage, oThrowable);
	}

	public void fatal(final Object oMessage) {
		log(FATAL, oMessage, null);
	}

	public void fatal(final Object oMessage, final Throwable oThrowable) {
		log(FATAL, oMessage, oThrowable);
	}
}
