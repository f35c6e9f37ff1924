/*
 * Builds a bordered column of three check boxes that load their states from the shared
 * Configuration singleton and write each change straight back into its fields. DisplayPanel reads
 * changeDefaultColor after writing a single-color list to decide whether to store that color in
 * the registry.
 */
package com.library.panels;

import com.library.ldraw.PartsLibrary;
import com.library.main.Configuration;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MLCADPanel extends JPanel{

	private final Logger log = Logger.getLogger(this.getClass().getName());
	
	private final Configuration config = Configuration.getInstance();
	private final PartsLibrary partLib = PartsLibrary.getInstance();

	public MLCADPanel(){
		init();
	}

	private void init() {
		setBorder(new CustomBorder(5));
		setLayout(new BorderLayout());

		JPanel topPanel = createTopPanel();

		// Placing the panel at NORTH keeps the boxes at their preferred height at the top instead
		// of stretching them over the whole panel.
		add(topPanel, BorderLayout.NORTH);

	}

	private JPanel createTopPanel() {

		final JCheckBox changeDefaultColor =  new JCheckBox("Change Default Color");
		final JCheckBox updateColorBar =  new JCheckBox("Update Color Bar");
		final JCheckBox openRecentModel =  new JCheckBox("Open Recent Model");

		// Boxes show the stored flags when built. After that only the listeners sync, and only
		// from box to config.
		changeDefaultColor.setSelected(config.changeDefaultColor);
		updateColorBar.setSelected(config.updateColorBar);
		openRecentModel.setSelected(config.openRecentModel);

		// Each click copies the box state into its field at once, so DisplayPanel sees it on its
		// next run without a separate save step here.
		changeDefaultColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				config.changeDefaultColor = changeDefaultColor.isSelected();
			}
		});

		updateColorBar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				config.updateColorBar = updateColorBar.isSelected();
			}
		});

		openRecentModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				config.openRecentModel = openRecentModel.isSelected();
			}
		});

		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		panel.setLayout(new GridLayout(3,1));
		panel.add(changeDefaultColor);
		panel.add(updateColorBar);
		panel.add(openRecentModel);

		return panel;
	}
}
