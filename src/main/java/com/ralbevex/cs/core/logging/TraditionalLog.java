package com.ralbevex.cs.core.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.commons.logging.LogConfigurationException;

/**
 * Log to a file in the traditional format.  
 * @see org.apache.commons.logging
 */


public class TraditionalLog extends AbstractLog implements Serializable{
	
	/**
	 * Each thread gets its own ContextData, created empty on first access, so client identifiers
	 * and cached paths never cross threads.
	 */
	private static ThreadLocal<ContextData> _contextData = new ThreadLocal<ContextData>() {
		protected synchronized ContextData initialValue() {
			return new ContextData();
		}
	};

	private static class ContextData {
		private String clientIdentifier = null;
		private String currentLogFilePath = null;
		
		/**
		 * Throws IllegalStateException when no identifier is set, so clearing twice, or clearing
		 * before any set, fails.
		 */
		private void clearAll() {
			if (clientIdentifier == null) {
				throw new IllegalStateException("Data is already clear");
			}
			
			clientIdentifier = null;
			currentLogFilePath = null;
		}
		
		private void setClientIdentifier(String clientIdentifier) {
			this.clientIdentifier = clientIdentifier;
		}
		
		private String getClientIdentifier() {
			return clientIdentifier;
		}
		
		
		
		private void setCurrentLogFilePath(String f) {
			this.currentLogFilePath = f;
		}
		
		private String getCurrentLogFilePath() {
			return currentLogFilePath;
		}
	}

	private static ContextData getContextData() {
		return _contextData.get();
	}


	public static final String LOGGING_FILE 
		= "logging.file";
	/**
	 * Size, in bytes, at which point the log file should be rolled.
	 */
	public static final String LOGGING_MAXLOGSIZE 
		= "logging.maxlogsize"; 
	/**
	 * Maximum number of old logs to keep
	 */
	public static final String LOGGING_ROLL
		= "logging.roll";
	
	public static final String LOGGING_PER_CLIENT_LOG
		= "logging.per-client-log";
	

	private static final Object WRITE_LOCK
		= new Object();

	private final File m_oFile;
	private final int m_iLogSize;
	private final int m_iRoll;
	private final boolean m_bPerClientLog;

	/**
	 * Null is rejected. After the strip, "a:b/c" becomes "abc", so the identifier cannot add
	 * directory levels to the log file name.
	 */
	public final void setClientIdentifier(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Null client identifier not allowed");
		}
		
		// some characters are bad for filesystem.  Remove them.
		id = id.replace(":","");
		id = id.replace("/","");
		id = id.replace("\\","");

		getContextData().setClientIdentifier(id);
	};
		
	/**
	 * Also drops the per-thread cached log path, so the next identifier set on this thread gets a
	 * freshly derived file name.
	 */
	public final void clearClientIdentifier() {
		getContextData().clearAll();
	}
	

	/**
	 * Constructor
	 * @param sName The name of the logger to use.
	 */
	public TraditionalLog(final String sName) {
		super(sName);

		// -1 means no size limit: rollLogFile only acts when the size is above 0.
		int iLogSize = -1;
		String sLogSize = null;
		try {
			if ((sLogSize = getProperty(LOGGING_MAXLOGSIZE)) != null)
				iLogSize = Integer.parseInt(sLogSize);
		} catch (final NumberFormatException exception) {
			throw new LogConfigurationException("Exception parsing log configuration property "
							+ LOGGING_MAXLOGSIZE + " with value "
							+ sLogSize + ": " + exception);
		}
		m_iLogSize = iLogSize;

		// With the default of 0, a full log is deleted rather than kept as a numbered copy.
		int iRoll = 0;
		String sRoll = null;
		try {
			if ((sRoll = getProperty(LOGGING_ROLL)) != null)
				iRoll = Integer.parseInt(sRoll);
		} catch (final NumberFormatException exception) {
			throw new LogConfigurationException("Exception parsing log configuration property "
										+ LOGGING_ROLL + " with value "
										+ sRoll + ": " + exception);
		}
		
		m_iRoll = iRoll;

		final String file = getProperty(LOGGING_FILE);
		if (file == null) {
			throw new LogConfigurationException("TraditionalLog cannot be created without a valid log file.  Check the configuration" );
		}

		m_oFile = fileFromDirtyPath(file);

		// Boolean.valueOf gives false for a missing property and for any value other than "true",
		// ignoring case.
		m_bPerClientLog = Boolean.valueOf(getProperty(LOGGING_PER_CLIENT_LOG));
	}


	/**
	 * The file is rolled first, then opened in append mode and closed again for every line.
	 */
	protected void write(final String sLine, final Throwable oThrowable) {
		final File oFile = getCurrentLogFile();

		rollLogFile(oFile);

		synchronized (WRITE_LOCK) {
			FileOutputStream fos = null;
			PrintWriter oPrintWriter = null;
			try {
				fos = new FileOutputStream(oFile.getAbsolutePath(), true);
				oPrintWriter = new PrintWriter(fos);

				oPrintWriter.write(sLine);

				if (oThrowable != null)
					oThrowable.printStackTrace(oPrintWriter);
			} catch (final FileNotFoundException e) {
				System.out.println("Unexpected failure writing to the log file "
						+ m_oFile.getAbsolutePath() + ": " + e);
			} finally {
				if (null != oPrintWriter)
					oPrintWriter.close();
				if (null != fos)
					try {
						fos.close();
					} catch (IOException e) {
						final String sMsg = e.getMessage();
						System.out.println(sMsg);
						System.err.println(sMsg);
						System.out.println(e.toString());
						System.err.println(e.toString());
						e.printStackTrace();
					}
			}
		}
	}


	/**
	 * With "/logs/app.log" and client "c1" the result is "/logs/app-c1.log". With no extension,
	 * "/logs/app" becomes "/logs/appc1", with no hyphen. The path is derived once per thread and
	 * reused until clearClientIdentifier.
	 */
	private File getCurrentLogFile() {
		File oFile = m_oFile;
		if (m_bPerClientLog) {
			final ContextData contextData = getContextData();
			String clientIdentifier = contextData.getClientIdentifier();
			if (clientIdentifier != null) {
				String sFile = contextData.getCurrentLogFilePath();
				if (sFile == null) {
					sFile = oFile.getAbsolutePath();
					final String sExtension = extFromFile(sFile);
					if (sExtension.length() > 0) {
						sFile = sFile.substring(0, sFile.length()
								- sExtension.length())
								+ "-"
								+ clientIdentifier
								+ sExtension;
					} else
						sFile += clientIdentifier;
					
					contextData.setCurrentLogFilePath(sFile);
				}
	
				oFile = fileFromDirtyPath(sFile);
			}
		}
		return oFile;
	}


	/**
	 * Returns the absolute path of the current log file for the current client,
	 * if  per client logging is being used. Otherwise, returns the
	 * absolute path of the non-client log file.
	 * 
	 * @return File Path
	 */
	public final String getCurrentLogFilePath() {
		return getCurrentLogFile().getAbsolutePath();
	}

	
	public final boolean perClientLog() {
		return m_bPerClientLog;
	}

	/**
	 * With m_iRoll = 3: log.3 is deleted, log.2 becomes log.3, log.1 becomes log.2, and log
	 * becomes log.1. Rename and delete results are not checked.
	 */
	private void rollLogFile(final File oFile) {
		synchronized (WRITE_LOCK) {
			if (m_iLogSize > 0 && oFile.length() >= m_iLogSize) {
				if (m_iRoll > 0) {
					File oFile1 = fileFromDirtyPath(oFile.getAbsolutePath()
							+ '.' + Integer.toString(m_iRoll));
					if (oFile1.exists())
						oFile1.delete();
					for (int i = m_iRoll - 1; i > 0; --i) {
						final File oFile2 = fileFromDirtyPath(oFile
								.getAbsolutePath()
								+ '.'
								+ Integer.toString(i));
						if (oFile2.exists())
							oFile2.renameTo(oFile1);
						oFile1 = oFile2;
					}

					oFile.renameTo(oFile1);
				} else
					oFile.delete();
			}
		}
	}

	/**
	 * Returns everything from the last '.' of the given path's file name on, including
	 * the dot, or an empty string if the file name has no '.'.
	 */
	private static final String extFromFile(final String file) {
		// "app.log" gives ".log"; a dot in a folder name ("my.logs/app") does not count.
		int index = file.lastIndexOf(".");
		return index > Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) ? file.substring(index) : "";
	}

	/**
	 * Maps both slash kinds to the platform separator and turns '%' and '$' into '_'. On Unix,
	 * "logs\\a$b.log" becomes "logs/a_b.log".
	 */
	private static final File fileFromDirtyPath(String s) {
		//do some of the dirty work.
		s = s.replace('\\', File.separatorChar);
		s = s.replace('/', File.separatorChar);

		//a couple of translations to make nicer file names in the face of
		//weird identifiers on inccoming log messages.
		s = s.replace('%', '_');
		s = s.replace('$', '_');

		return new File(s);
	}
}
