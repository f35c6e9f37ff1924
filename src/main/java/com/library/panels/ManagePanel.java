/*
 * Builds a Swing panel whose buttons maintain a local LDraw parts library: they fetch official and
 * unofficial part archives through LDrawInterface, unpack their .dat entries with extract, and
 * move unofficial or undefined parts through PartsLibrary into backup folders. Each button handler
 * runs its task to completion and then writes a final message to the caller's status label, which
 * the tasks also update as they go. Paths come from the shared Configuration instance and are
 * joined to file names by plain string concatenation, so updateFolder, ldrawDir and backupFolder
 * must end with a separator.
 */
package com.library.panels;

import com.library.ldraw.LDrawInterface;
import com.library.ldraw.PartData;
import com.library.ldraw.PartsLibrary;
import com.library.main.Configuration;
import com.library.main.Enumerations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ManagePanel extends JPanel
{

	private final Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * Supplied by the constructor's caller; this panel only rewrites its text to report progress.
	 */
	private final JLabel statusLabel;
	private final Configuration config = Configuration.getInstance();
	private final PartsLibrary partLib = PartsLibrary.getInstance();

	public ManagePanel(JLabel statusLabel)
	{
		this.statusLabel = statusLabel;
		init();
	}

	private void init()
	{
		// Under BorderLayout the top panel keeps its preferred height and the button panel takes
		// the remaining space.
		setLayout(new BorderLayout());
		JPanel topPanel = createTopPanel();
		JPanel middlePanel = createMiddlePanel();
		this.add(topPanel, BorderLayout.NORTH);
		this.add(middlePanel, BorderLayout.CENTER);
	}

	private JPanel createTopPanel()
	{
		JLabel reportLabel = new JLabel("Select Report");
		JComboBox reportChooser = new JComboBox();
		reportChooser.addItem("Incorrect Name");
		reportChooser.addItem("Missing Description");
		reportChooser.addItem("Missing CATEGORY");
		reportChooser.addItem("Missing AUTHOR");
		JButton runReportButton = new JButton("Run Report");
		runReportButton.setFont(new Font("Arial", Font.BOLD, 12));
		runReportButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				runReport();
				log.info("Done");

			}
		});
		runReportButton.setEnabled(false);
		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		panel.add(reportLabel);
		panel.add(reportChooser);
		panel.add(runReportButton);
		return panel;
	}

	private JPanel createMiddlePanel()
	{
		JButton downloadOfficialButton = new JButton("Download Official Parts");
		downloadOfficialButton.setFont(new Font("Arial", Font.BOLD, 12));
		downloadOfficialButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				updateOfficialParts();
				updateStatusLabel("Status: Done with Task");
				log.info("Done");

			}
		});
		JButton downloadUnofficialButton = new JButton("Download Unofficial Parts");
		downloadUnofficialButton.setFont(new Font("Arial", Font.BOLD, 12));
		downloadUnofficialButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				// The done message is shown only on success, so after a failed download the
				// "Unable to Download" text stays visible.
				if (downloadUnofficialParts())
				{
					updateStatusLabel("Status: Done with Task");
				}
				log.info("Done");

			}
		});
		JButton removeUnofficialButton = new JButton("Remove Unofficial Parts");
		removeUnofficialButton.setFont(new Font("Arial", Font.BOLD, 12));
		removeUnofficialButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				removeUnofficialFiles();
				updateStatusLabel("Status: Done with Task");
				log.info("Done");

			}
		});
		JButton removeUndefinedButton = new JButton("Remove Undefined Parts");
		removeUndefinedButton.setFont(new Font("Arial", Font.BOLD, 12));
		removeUndefinedButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				removeUndefinedFiles();
				updateStatusLabel("Status: Done with Task");
				log.info("Done");

			}
		});
		// One Dimension is shared by all four buttons, so they get equal size in the panel's
		// default flow layout.
		Dimension buttonSize = new Dimension(290, 30);
		downloadOfficialButton.setPreferredSize(buttonSize);
		downloadUnofficialButton.setPreferredSize(buttonSize);
		removeUnofficialButton.setPreferredSize(buttonSize);
		removeUndefinedButton.setPreferredSize(buttonSize);
		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		panel.add(downloadOfficialButton);
		panel.add(downloadUnofficialButton);
		panel.add(removeUnofficialButton);
		panel.add(removeUndefinedButton);
		return panel;
	}

	private void runReport()
	{
	}

	private void updateOfficialParts()
	{
		LDrawInterface ldrawInterface = new LDrawInterface();
		Calendar cal = Calendar.getInstance();
		// Counts years from 2000, so a value of 15 here makes the outer loop try years 8 through
		// 15.
		int currentYear = cal.get(Calendar.YEAR) - 2000;
		log.info("Trying to Download Official Part Files");
		updateStatusLabel("Status: Downloading Official Files");

		for (int year = 8; year <= currentYear; year++)
		{
			// lcad0807.zip
			for (int release = 1; release < 10; release++)
			{
				String strYear = String.valueOf(year);
				if (strYear.length() < 2)
				{
					strYear = "0" + strYear;
				}
				// Year 9 is padded to "09", so release 3 gives lcad0903.zip; the fixed "0" assumes
				// a single-digit release, which the inner loop bound keeps.
				String zipFileName = "lcad" + strYear + "0" + release + ".zip";

				File zipFile = new File(config.updateFolder + zipFileName);
				// Archives already in updateFolder are not requested again, so only missing names
				// trigger a download.
				if (!zipFile.exists())
				{
					boolean download = ldrawInterface.downloadOfficialParts(zipFileName, config.updateFolder);
					if (download)
					{
						log.info("Downloaded " + zipFileName);
						// A true result is checked against the file on disk, and a missing or
						// empty file is reported as a failure.
						if (!zipFile.exists() || zipFile.length() == 0)
						{
							log.error("Could not download " + zipFileName);
							updateStatusLabel("Could not download " + zipFileName);
						}
					}
				}
				// Any non-empty archive in updateFolder is extracted on every run, including ones
				// fetched earlier; since years and releases go in ascending order, later releases
				// overwrite files from earlier ones.
				if (zipFile.exists() && zipFile.length() > 0)
				{
					//files are downloaded and exist.
					//The extractTo param has to be LDRAWDIR without the /parts and /p subdirectory's
					int ndx = config.ldrawDir.substring(0, config.ldrawDir.length() - 2).lastIndexOf("/") + 1;
					// ndx comes from ldrawDir with its last two characters dropped: for
					// /lib/ldraw/parts/ that leaves /lib/ldraw/part, whose last slash gives
					// /lib/ldraw/ as the parent.
					String ldrawParentDir = config.ldrawDir.substring(0, ndx);
					updateStatusLabel("Status: Extracting " + zipFileName);
					extract(config.updateFolder + zipFileName, ldrawParentDir);
				}
			}
		}
	}

	private boolean downloadUnofficialParts()
	{
		LDrawInterface ldrawInterface = new LDrawInterface();
		updateStatusLabel("Status: Downloading Zip File");
		// A failed download leaves any older ldrawunf.zip unextracted.
		if (!ldrawInterface.downloadUnOfficialParts(config.updateFolder))
		{
			updateStatusLabel("Unable to Download");
			return false;
		}
		updateStatusLabel("Status: Extracting Zip File");
		// Unlike the official archives, this one is unpacked into ldrawDir itself rather than its
		// parent.
		extract(config.updateFolder + "ldrawunf.zip", config.ldrawDir);
		return true;
	}

	private void removeUnofficialFiles()
	{
		// Parts are collected first and removed in a second loop, so no part is removed while the
		// result of readPartFiles is still being iterated.
		ArrayList<PartData> toRemove = new ArrayList<PartData>();
		//loop through all the part files and add unofficial files to a temp array list
		for (PartData part : partLib.readPartFiles())
		{
			if (part.release == Enumerations.ReleaseTypes.UNOFFICIAL)
			{
				toRemove.add(part);
			}
		}
		for (PartData part : toRemove)
		{
			// Each unofficial part is removed from the library with its file going under the
			// Unofficial subfolder of backupFolder.
			partLib.removeAndDeletePartFile(part, config.backupFolder + "Unofficial/");
		}
	}

	private void removeUndefinedFiles()
	{
		ArrayList<PartData> toRemove = new ArrayList<PartData>();
		//loop through all the part files and add undefined files to a temp array list
		for (PartData part : partLib.readPartFiles())
		{
			if (part.release == Enumerations.ReleaseTypes.UNDEFINED)
			{
				toRemove.add(part);
			}
		}
		for (PartData part : toRemove)
		{
			// Same two-pass removal as for unofficial parts, with the Undefined subfolder as the
			// backup target.
			partLib.removeAndDeletePartFile(part, config.backupFolder + "Undefined/");
		}
	}

	private void updateStatusLabel(String message)
	{
		statusLabel.setText(message);
		// Asks Swing to redraw the label so the new text can be shown.
		statusLabel.repaint();
	}

	/**
	 * Copies each entry whose name ends in dat to extractToDir plus the entry name, in 1 KB
	 * chunks; extractToDir must end with a separator because the two strings are concatenated.
	 * Other entries are read past but not written.
	 */
	public void extract(String zipFileName, String extractToDir)
	{
		log.info("Extract zip file " + zipFileName + " to " + extractToDir);
		try (ZipInputStream zinstream = new ZipInputStream(new FileInputStream(zipFileName)))
		{
			byte[] buf = new byte[1024];
			ZipEntry zentry;
			int n;
			// The canonical form plus a trailing separator means a sibling such as /lib/ldraw2
			// cannot pass the prefix test for /lib/ldraw.
			String targetDir = new File(extractToDir).getCanonicalPath() + File.separator;

			zentry = zinstream.getNextEntry();

			while (zentry != null)
			{
				File outFile = new File(extractToDir + zentry.getName());
				// skip entries that would be written outside the target directory
				if (zentry.getName().endsWith("dat") && outFile.getCanonicalPath().startsWith(targetDir))
				{
					try (FileOutputStream outstream = new FileOutputStream(outFile))
					{
						// read returns -1 at the end of the current entry rather than the whole
						// archive, so this loop copies exactly one entry.
						while ((n = zinstream.read(buf, 0, buf.length)) > -1)
						{
							outstream.write(buf, 0, n);
						}
					}
				}
				// closeEntry discards any unread bytes of the entry, which lets skipped entries be
				// passed over before moving to the next one.
				zinstream.closeEntry();
				zentry = zinstream.getNextEntry();
			}
		} catch (Exception ex)
		{
			// Any exception ends extraction of the remaining entries and is logged as an error.
			log.error(ex);
		}
		// Logged even when an exception stopped extraction partway.
		log.info("Done Extracting zip file " + zipFileName);
	}
}
