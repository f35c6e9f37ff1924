/*
 * Configures log4j from the first existing file among the log4j.configuration system property,
 * config/logger.xml and logger.xml, and keeps watching that file for changes. When a log file name
 * is given, every file appender on the root logger is switched into a subdirectory named after the
 * current minute, beside its previous file, and the previous file is deleted. Then file appenders
 * attached to non-root loggers are moved into the same minute-named subdirectory of their own
 * folder. dateBasedLogDirectory records the dated folder of a redirected root appender.
 */
package com.library.main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class LoggingUtils {

    public static final File DEFAULT_LOGGER_CONFIG_FILE = new File("config/logger.xml");
    public static final File DEFAULT_BACKUP_LOGGER_CONFIG_FILE = new File("logger.xml");
    /**
     * Interval in milliseconds between checks of the config file, so 5000 means the watcher looks
     * for changes every five seconds.
     */
    public static int DEFAULT_PERIODICITY = 5000;

    /**
     * Stays null unless a root file appender's current log file exists; with several such
     * appenders the last one processed sets it.
     */
    public static String dateBasedLogDirectory;

    @SuppressWarnings("unchecked")
    public static void setupLog4j(String logFileName) {
        // **********************************************************************
        //
        // Use the log4j system property if it is defined and the file exists;
        // otherwise fall back to the default config files.
        //
        // **********************************************************************
        File configFile = null;
        String log4jFileName = System.getProperty("log4j.configuration");
        if (null != log4jFileName && log4jFileName.length() > 0) {
            configFile = new File(log4jFileName);
            if (!configFile.exists()) {
                configFile = DEFAULT_LOGGER_CONFIG_FILE;
            }
        } else {
            configFile = DEFAULT_LOGGER_CONFIG_FILE;
        }
        // This fallback applies whether the property pointed to a missing file or the primary
        // default was missing.
        if (!configFile.exists()) {
            configFile = DEFAULT_BACKUP_LOGGER_CONFIG_FILE;
        }
        // ************************************************************************************************
        //
        // Use the chosen config file to configure the system.
        //
        // ************************************************************************************************
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd__HH_mm");
        // Pattern gives year, month, day, then hour and minute, so runs started within the same
        // minute share one directory.
        String dateDirectoryName = dateFormat.format(new Date());
        // With no config file found only a message is printed, yet the non-root appender pass
        // below still runs on whatever loggers already exist.
        if (!configFile.exists()) {
            System.out.println("The logger config file was not specified correctly");
        } else {
            DOMConfigurator.configureAndWatch(configFile.toString(), DEFAULT_PERIODICITY);
            if (null != logFileName && logFileName.length() > 0) {
                // ************************************************************************
                //
                // Set the log file on the first file appender to the provided log
                // file name. Which appender that is can change with each system,
                // so set it for all file appenders.
                //
                // ************************************************************************
                Logger rootLogger = Logger.getRootLogger();
                for (Enumeration<Appender> appenderBase = rootLogger.getAllAppenders(); appenderBase.hasMoreElements(); ) {
                    Appender appender = appenderBase.nextElement();
                    // isAssignableFrom also matches subclasses of FileAppender, so rolling file
                    // appenders are redirected too.
                    if (FileAppender.class.isAssignableFrom(appender.getClass())) {
                        FileAppender fileAppender = ((FileAppender) appender);
                        String logFileString = logFileName;
                        File currentLogFile = new File(fileAppender.getFile());
                        File oldLogFile = null;
                        // Example: a current file logs/app.log with logFileName run.log becomes
                        // logs/<minute directory>/run.log; if the current file does not exist,
                        // run.log is used as given, relative to the working directory.
                        if (currentLogFile.isFile()) {
                            File logFile = new File(new File(currentLogFile.getParentFile(), dateDirectoryName), logFileName);
                            dateBasedLogDirectory = logFile.getParentFile().toString();
                            if (!logFile.getParentFile().exists()) {
                                logFile.getParentFile().mkdirs();
                            }
                            logFileString = logFile.toString();
                            oldLogFile = currentLogFile;
                        }
                        // *******************************************************
                        // Process File Appenders.

                        fileAppender.setFile(logFileString);
                        // activateOptions reopens the appender on the new path; the old file is
                        // deleted only after this switch, so the appender no longer writes to it.
                        fileAppender.activateOptions();

                        if (null != oldLogFile && oldLogFile.exists()) {
                            oldLogFile.delete();
                        }
                    }
                }
            }
        }
        // *****************************************************************************************
        // Now, we will adjust the non-root appenders to have log files in the date directory.
        // *****************************************************************************************
        Set<Appender> allAppenders = new HashSet<>();
        for (Enumeration<Logger> loggers = LogManager.getCurrentLoggers(); loggers.hasMoreElements(); ) {
            Logger logger = loggers.nextElement();
            for (Enumeration<Appender> appenderBase = logger.getAllAppenders(); appenderBase.hasMoreElements(); ) {
                allAppenders.add(appenderBase.nextElement());
            }
        }
        // Root appenders are excluded because the pass above already handled them, or left them
        // alone when no log file name was given.
        allAppenders.removeAll(Collections.list(Logger.getRootLogger().getAllAppenders()));
        for (Appender appender : allAppenders) {
            if (FileAppender.class.isAssignableFrom(appender.getClass())) {
                FileAppender fa = ((FileAppender) appender);
                File originalFileSpec = new File(fa.getFile());
                File originalDirectory = originalFileSpec.getParentFile();
                File newDirectory = new File(originalDirectory, dateDirectoryName);
                // Example: logs/db.log becomes logs/<minute directory>/db.log, keeping the file
                // name and only adding the dated folder.
                File newFileSpec = new File(newDirectory, originalFileSpec.getName());
                fa.setFile(newFileSpec.toString());
                fa.activateOptions();
                if (originalFileSpec.exists()) {
                    originalFileSpec.delete();
                }
            }
        }
    }
}
