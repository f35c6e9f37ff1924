/*
 * Checks that LoggingUtils.setupLog4j moves the root logger's file appender, named file in the XML
 * configuration, into a new date-stamped folder beside the configured log, under the given file
 * name. The configuration is written, and its path set in log4j.configuration, before setupLog4j
 * runs. The test then logs one line and reads it back from the new file.
 */
package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.main.LoggingUtils;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * LoggingUtils.setupLog4j.
 */
public class LoggingUtilsTest {

    @Test
    public void theRootFileAppenderMovesIntoADatedFolder() throws Exception {
        File dir = new File("logging").getAbsoluteFile();
        TestLibrary.delete(dir);
        File startLog = new File(dir, "start.log");
        TestLibrary.write(dir, "logger.xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">",
                "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">",
                "  <appender name=\"file\" class=\"org.apache.log4j.FileAppender\">",
                "    <param name=\"File\" value=\"" + startLog.getPath() + "\"/>",
                "    <layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout>",
                "  </appender>",
                "  <root><priority value=\"info\"/><appender-ref ref=\"file\"/></root>",
                "</log4j:configuration>");
        // Must be set before setupLog4j, which loads the configuration named here.
        System.setProperty("log4j.configuration", new File(dir, "logger.xml").getPath());

        LoggingUtils.setupLog4j("run.log");
        Logger.getLogger(getClass()).info("hello");

        File dated = new File(LoggingUtils.dateBasedLogDirectory);
        // The dated folder sits in the folder of the configured start.log.
        assertEquals(dir, dated.getParentFile());
        // Four digits and four two-digit fields, with a double underscore between the date part
        // and the time part.
        assertTrue(dated.getName().matches("\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d"));
        File runLog = new File(dated, "run.log");
        assertEquals(runLog.getPath(), ((FileAppender) Logger.getRootLogger().getAppender("file")).getFile());
        assertEquals("hello", Files.readString(runLog.toPath()).trim());
        // The original log file no longer exists after the move.
        assertFalse(startLog.exists());
    }
}
