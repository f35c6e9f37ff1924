/*
 * Builds a panel whose check boxes, loaded from the shared Configuration singleton, write their
 * state back into it on each click, plus a color chooser and a button that writes the parts list
 * file. The button starts a worker thread that takes one of three paths by the chosen item: a list
 * from the local LDraw part files alone, one for every BrickLink color, or one for a single color.
 * The BrickLink paths connect and read color data first, then download, filter by those same
 * flags, match to LDraw part IDs and write. Progress reaches the parent's label through the event
 * thread.
 */
package com.library.panels;

import at.jta.Key;
import at.jta.Regor;

import com.library.bricklink.BrickLinkColor;
import com.library.bricklink.BrickLinkInterface;
import com.library.bricklink.BrickLinkPart;
import com.library.ldraw.ColorLibrary;
import com.library.ldraw.LDrawColor;
import com.library.ldraw.PartData;
import com.library.ldraw.PartsLibrary;
import com.library.main.Configuration;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DisplayPanel extends JPanel{

	private final Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * One instance is shared with the rest of the program. The listeners below change its public
	 * fields directly and the builders read them when the button runs, so a toggle counts on the
	 * next write.
	 */
	private final Configuration config = Configuration.getInstance();
	private final PartsLibrary partLib = PartsLibrary.getInstance();
	private final ColorLibrary colorLib = ColorLibrary.getInstance();

	/**
	 * Owned by the parent window; this panel only overwrites its text, on the event thread, to
	 * report progress and failures.
	 */
	private final JLabel statusLabel; //parent's label

	/**
	 * The label is stored before init so the worker threads started from the button have somewhere
	 * to post status text.
	 */
	public DisplayPanel(JLabel statusLabel){
		this.statusLabel = statusLabel;
		init();
	}

	private void init() {

		JPanel userPanel = createUserPanel();
		JPanel themePanel = createThemePanel();
		JPanel customPanel = createCustomPanel();

		setLayout(new BorderLayout());

		// User-part filters go west and themes east; the custom entries, color chooser and button
		// fill the remaining center space.
		add(userPanel, BorderLayout.WEST);
		add(themePanel, BorderLayout.EAST);
		add(customPanel, BorderLayout.CENTER);
	}

	//this is must include check boxes
	private JPanel createUserPanel() {

		final JCheckBox regular = new JCheckBox("Regular Parts");
		final JCheckBox tilde = new JCheckBox("Tilde");
		final JCheckBox underscore = new JCheckBox("Underscore");
		final JCheckBox assemblies = new JCheckBox("Assemblies");
		final JCheckBox patternedDuplicates = new JCheckBox("Patterned Duplicates");
		final JCheckBox needsWork = new JCheckBox("Needs Work");
		final JCheckBox primitives = new JCheckBox("Primitives");
		final JCheckBox subParts = new JCheckBox("Sub Parts");
		final JCheckBox hiResPrimitives = new JCheckBox("HiRes Primitives");

		// Boxes start from the stored flags. Afterwards sync runs one way, box to config, and
		// nothing here pushes later config changes back into the boxes.
		regular.setSelected(config.includeRegularParts);
		tilde.setSelected(config.includeTilde);
		underscore.setSelected(config.includeUnderscore);
		assemblies.setSelected(config.includeAssemblies);
		patternedDuplicates.setSelected(config.includePatternedDuplicates);
		needsWork.setSelected(config.includeNeedsWork);
		primitives.setSelected(config.includePrimitives);
		subParts.setSelected(config.includeSubParts);
		hiResPrimitives.setSelected(config.includeHiResPrimitives);

		// Each listener copies the box state into the matching Configuration field on every click.
		regular.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeRegularParts = regular.isSelected();
			}
		});

		tilde.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeTilde = tilde.isSelected();
			}
		});

		underscore.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeUnderscore = underscore.isSelected();
			}
		});

		assemblies.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeAssemblies = assemblies.isSelected();
			}
		});

		patternedDuplicates.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includePatternedDuplicates = patternedDuplicates.isSelected();
			}
		});

		needsWork.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeNeedsWork = needsWork.isSelected();
			}
		});

		primitives.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includePrimitives = primitives.isSelected();
			}
		});

		subParts.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeSubParts = subParts.isSelected();
			}
		});

		hiResPrimitives.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeHiResPrimitives = hiResPrimitives.isSelected();
			}
		});


		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		// Twelve rows for nine boxes leaves three empty rows, so each row has the same height as
		// in the twelve-box theme column beside it.
		panel.setLayout(new GridLayout(12, 1));

		panel.add(regular);
		panel.add(tilde);
		panel.add(underscore);
		panel.add(assemblies);
		panel.add(patternedDuplicates);
		panel.add(needsWork);
		panel.add(primitives);
		panel.add(subParts);
		panel.add(hiResPrimitives);

		return panel;
	}


	private JPanel createCustomPanel() {

		final JCheckBox customCheck1 = new JCheckBox("Include Custom");
		final JTextField customText1 = new JTextField();
		final JCheckBox customCheck2 = new JCheckBox("Include Custom");
		final JTextField customText2 = new JTextField();

		//custom entries are disabled
		customCheck1.setEnabled(false);
		customCheck2.setEnabled(false);

		JPanel panelTop = new JPanel();
		panelTop.setLayout(new GridLayout(2,2));
		panelTop.add(customCheck1); panelTop.add(customText1);
		panelTop.add(customCheck2); panelTop.add(customText2);

		//color chooser
		JLabel colorChoserLabel = new JLabel("Select Color");
		final JComboBox colorChoser  = new JComboBox();

		// The chooser holds "Virtual", a blank, the LDraw color names in getSortedColors order,
		// another blank and "All Real". The button compares the selected text only against the two
		// fixed words, so every other entry, blanks included, is sent to createColorLst as a color
		// name.
		colorChoser.addItem("Virtual");
		colorChoser.addItem("");
		for(LDrawColor color: ColorLibrary.getInstance().getSortedColors()){
			colorChoser.addItem(color.name);
		}
		colorChoser.addItem("");
		colorChoser.addItem("All Real");

		JPanel panelMiddle = new JPanel();
		panelMiddle.setLayout(new GridLayout(2,1));
		panelMiddle.add(colorChoserLabel);
		panelMiddle.add(colorChoser);

		//the button
		final JButton writePartsList = new JButton("Write Parts.lst");
		writePartsList.setFont(new Font("Arial", Font.BOLD, 12));
		writePartsList.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				// The selection is read here on the event thread, before the worker starts,
				// because the worker must not touch Swing components.
				final String chosenColor = (String) colorChoser.getSelectedItem();

				// The list is made on its own thread, so the window keeps painting the status line;
				// the button stays off until the list is done.
				writePartsList.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						try {
							if(chosenColor.equalsIgnoreCase("Virtual")){
								createPartsList();
							} else if(chosenColor.equalsIgnoreCase("All Real")){
								createAllRealLst();
							}else{
								createColorLst(chosenColor);
							}

							log.info("Done");
						} finally {
							// The finally block re-enables the button even if a builder throws,
							// and it goes through invokeLater because setEnabled is a Swing call.
							// The exception still ends the thread, and "Done" is then not logged.
							SwingUtilities.invokeLater(() -> writePartsList.setEnabled(true));
						}
					}
				}.start();
			}
		});
		
		JPanel panelBottom = new JPanel();
		panelBottom.add(writePartsList);
		
		//put them together
		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		panel.add(panelTop);
		panel.add(panelMiddle);
		panel.add(panelBottom);

		return panel;
	}

	//this is must include check boxes
	private JPanel createThemePanel() {

		final JCheckBox duplo = new JCheckBox("Duplo");
		final JCheckBox primo = new JCheckBox("Primo");
		final JCheckBox quatro = new JCheckBox("Quatro");
		final JCheckBox clikits = new JCheckBox("Clikits");
		final JCheckBox modulex = new JCheckBox("Modulex");
		final JCheckBox mursten = new JCheckBox("Mursten");
		final JCheckBox znap = new JCheckBox("Znap");
		final JCheckBox bionicle = new JCheckBox("Bionicle");
		final JCheckBox heroFactory = new JCheckBox("HeroFactory");
		final JCheckBox belville = new JCheckBox("Belville");
		final JCheckBox fabuland = new JCheckBox("Fabuland");
		final JCheckBox scala = new JCheckBox("Scala");

		// As with the user panel, boxes start from the stored flags and each listener writes its
		// box back into Configuration.
		duplo.setSelected(config.includeDuplo);
		primo.setSelected(config.includePrimo);
		quatro.setSelected(config.includeQuatro);
		clikits.setSelected(config.includeClikits);
		modulex.setSelected(config.includeModulex);
		mursten.setSelected(config.includeMursten);
		znap.setSelected(config.includeZnap);
		bionicle.setSelected(config.includeBionicle);
		heroFactory.setSelected(config.includeHeroFactory);
		belville.setSelected(config.includeBelville);
		fabuland.setSelected(config.includeFabuland);
		scala.setSelected(config.includeScala);

		duplo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeDuplo = duplo.isSelected();
			}
		});

		primo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includePrimo = primo.isSelected();
			}
		});

		quatro.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeQuatro = quatro.isSelected();
			}
		});


		clikits.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeClikits = clikits.isSelected();
			}
		});

		modulex.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeModulex = modulex.isSelected();
			}
		});

		mursten.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeMursten = mursten.isSelected();
			}
		});

		znap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeZnap = znap.isSelected();
			}
		});

		bionicle.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeBionicle = bionicle.isSelected();
			}
		});

		heroFactory.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeHeroFactory = heroFactory.isSelected();
			}
		});

		belville.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeBelville = belville.isSelected();
			}
		});

		fabuland.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeFabuland = fabuland.isSelected();
			}
		});

		scala.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				config.includeScala = scala.isSelected();
			}
		});

		JPanel panel = new JPanel();
		panel.setBorder(new CustomBorder(5));
		// One row per theme box.
		panel.setLayout(new GridLayout(12, 1));

		panel.add(duplo);
		panel.add(primo);
		panel.add(quatro);
		panel.add(clikits);
		panel.add(modulex);
		panel.add(mursten);
		panel.add(znap);
		panel.add(bionicle);
		panel.add(heroFactory);
		panel.add(belville);
		panel.add(fabuland);
		panel.add(scala);

		return panel;
	}
	
	
	/**
	 * Builds the list from the local LDraw files only. It reads all part files and splits them
	 * with the library's filters. It then joins user-preference parts with regular parts when that
	 * flag is on, and adds or strips patterned duplicates before sorting and writing.
	 */
	private void createPartsList() {
		updateStatusLabel("Status: Reading Part Descriptions");
		ArrayList<PartData> parts = new ArrayList<PartData>();
		// Part files are reread on every run, so changes on disk show up in the next list.
		ArrayList<PartData> completeParts = partLib.readPartFiles();

		updateStatusLabel("Status: Filtering List");
		ArrayList<PartData> regularParts = partLib.getRegularParts(completeParts);
		ArrayList<PartData> userParts = partLib.getUserPreferenceParts(completeParts);
		ArrayList<PartData> patternDuplicates = partLib.getPatternedDuplicates(completeParts);

		parts.addAll(userParts);
		if(config.includeRegularParts){
			parts.addAll(regularParts);
		}

		if(config.includePatternedDuplicates){
			// Regular parts already hold the patterned duplicates; add only those still missing.
			patternDuplicates.removeAll(parts);
			parts.addAll(patternDuplicates);
		}else{
			// The filtered list that is returned replaces the joined list.
			parts = partLib.removePatternedDuplicates(parts);
		}

		updateStatusLabel("Status: Sorting List");
		// Sorting happens before primitives, sub parts and hi-res primitives are appended. Those
		// groups follow the sorted parts in the order they are read and are not sorted themselves.
		Collections.sort(parts);

		//add primitvies directly
		if(config.includePrimitives){
			parts.addAll(partLib.readPrimitives());			
		}

		//add subparts directly
		if(config.includeSubParts){
			parts.addAll(partLib.readSubParts());
		}

		//add high res primitives
		if(config.includeHiResPrimitives){
			parts.addAll(partLib.readHiResPrimitives());
		}

		updateStatusLabel("Status: Writing Parts.lst");
		writePartsLst(parts, config.partsListFile);

		updateStatusLabel("Status: Done with Task");
	}

	/**
	 * Downloads each BrickLink color's parts, writes one text file per color, and joins all of
	 * them into one list. Parts found in several colors repeat in that list until
	 * matchPartsToLDraw drops repeats by LDraw ID. Unlike createColorLst, it never changes the
	 * default color setting.
	 */
	private void createAllRealLst() {
		BrickLinkInterface bl = new BrickLinkInterface();
		boolean ready =connectToBrickLink(bl);

		// connectToBrickLink has already set a failure message on the label, so nothing more is
		// reported here.
		if(!ready) return;

		ArrayList<BrickLinkPart> parts;
		ArrayList<BrickLinkPart> completePartList = new ArrayList<BrickLinkPart>();

		// bl.colors is read only after connectToBrickLink has read the color file, which is why
		// the connection step comes first.
		for(BrickLinkColor color: bl.colors){
			updateStatusLabel("Status: Downloading Part Descriptions: " + color.colorName);
			parts = bl.getBLPartsofColor(color);

			updateStatusLabel("Status: Writing Part Descriptions");
			// The file is written before filtering, so each color file holds the full downloaded
			// list, not the user's selection.
			writeBrickLinkPartsLst(parts, config.colorFolder+"/"+color.colorName+".txt");

			completePartList.addAll(parts);
		}

		updateStatusLabel("Status: Filtering List");
		// Filtering runs once over the joined list rather than once per color.
		parts = filterByUserPreferences(bl, completePartList);

		updateStatusLabel("Status: Matching List to LDraw");
		ArrayList<PartData> ldParts = matchPartsToLDraw(parts, partLib.readPartFiles());

		updateStatusLabel("Status: Writing Parts.lst");
		writePartsLst(ldParts, config.partsListFile);	
		updateStatusLabel("Status: Done with Task");
	}

	/**
	 * The per-color text file is named after the BrickLink color, as getBLPartsofColor reads it. If
	 * no BrickLink color matches, nothing is written and the status label says so.
	 */
	private void createColorLst(String chosenColor) {
		BrickLinkInterface bl = new BrickLinkInterface();

		boolean ready =connectToBrickLink(bl);

		if(!ready) return;

		BrickLinkColor color = null;

		updateStatusLabel("Status: Finding BrickLink Color " + chosenColor );

		// There is no break, so when several names match regardless of case, the last one in
		// bl.colors wins.
		for(BrickLinkColor blColor:bl.colors){
			if(blColor.colorName.equalsIgnoreCase(chosenColor)){
				color = blColor;
			}
		}

		if(color!=null){
			updateStatusLabel("Status: Downloading Part Descriptions");
			ArrayList<BrickLinkPart> completePartList = bl.getBLPartsofColor(color);

			updateStatusLabel("Status: Writing Part Descriptions");
			writeBrickLinkPartsLst(completePartList, config.colorFolder+"/"+color.colorName+".txt");

			updateStatusLabel("Status: Filtering List");
			ArrayList<BrickLinkPart> parts = filterByUserPreferences(bl, completePartList);

			updateStatusLabel("Status: Matching List to LDraw");
			ArrayList<PartData> ldParts = matchPartsToLDraw(parts, partLib.readPartFiles());

			updateStatusLabel("Status: Writing Parts.lst");
			writePartsLst(ldParts, config.partsListFile);

			// The flag is set from the MLCAD panel's check box, and only this single-color path
			// writes the default color.
			if(config.changeDefaultColor){
				updateStatusLabel("Status: Updating MLCAD Color");
				updateDefaultColor(chosenColor);					
			}

			updateStatusLabel("Status: Done with Task");
		}else{
			log.error("Could not find color " + chosenColor);
			updateStatusLabel("Unable to Find Color");
		}
	}

	
	/**
	 * Runs three steps in order: test the connection, download the color file, read it. It stops
	 * at the first step that fails and shows that step's own status message. True means all three
	 * passed and the caller may use bl.colors.
	 */
	private boolean connectToBrickLink(BrickLinkInterface bl) {
		boolean connected;
		boolean goodDownload;
		boolean goodColorFile;

		updateStatusLabel("Status: Connecting to BrickLink");
		connected = bl.testConnection();
		if(!connected){
			updateStatusLabel("Unable to Connect");
			return false;
		}
		updateStatusLabel("Status: Downloading Color Data");
		goodDownload = bl.updateColorFile();

		if(!goodDownload){
			updateStatusLabel("Unable to Download");
			return  false;
		}

		updateStatusLabel("Status: Reading Color File");

		goodColorFile = bl.readColorFile();

		if(!goodColorFile){
			updateStatusLabel("Unable to Read File");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Can be called from the worker thread. The text change is queued onto the event thread, so
	 * messages show in the order they were posted.
	 */
	private void updateStatusLabel(String message){
		SwingUtilities.invokeLater(() -> {
			statusLabel.setText(message);
			statusLabel.repaint();
		});
	}


	/**
	 * Mirrors the filtering in createPartsList for BrickLink parts, except that patterned
	 * duplicates are added without first removing those already present. An entry in both lists is
	 * therefore added twice, and matchPartsToLDraw later keeps one entry per LDraw ID.
	 */
	private ArrayList<BrickLinkPart> filterByUserPreferences(BrickLinkInterface bl, ArrayList<BrickLinkPart> completePartList) {
		//user parts
		ArrayList<BrickLinkPart> parts = new ArrayList<BrickLinkPart>();
		ArrayList<BrickLinkPart> regularParts = bl.getRegularParts(completePartList);
		ArrayList<BrickLinkPart> userParts = bl.getUserPreferenceParts(completePartList);
		ArrayList<BrickLinkPart> patternDuplicates = bl.getPatternedDuplicates(completePartList);

		parts.addAll(userParts);

		if(config.includeRegularParts){
			parts.addAll(regularParts);
		}

		if(config.includePatternedDuplicates){
			parts.addAll(patternDuplicates);
		}else{
			parts = bl.removePatternedDuplicates(parts);
		}

		return parts;
	}


	/**
	 * For each BrickLink part it tries four rules in turn, each only if the earlier ones found
	 * nothing. The rules are: exact ID ignoring case; LDraw ID as prefix of the BrickLink ID
	 * followed by a non-digit; BrickLink ID as prefix of the LDraw ID followed by a non-digit;
	 * alias equality ignoring case. Loops never break, so within a rule the last matching LDraw
	 * part wins. Results keep one entry per LDraw ID and are sorted before return.
	 */
	private ArrayList<PartData> matchPartsToLDraw(
			ArrayList<BrickLinkPart> blParts,
			ArrayList<PartData> ldParts) {

		ArrayList<PartData> parts = new ArrayList<PartData>();

		PartData match;

		for(BrickLinkPart blPart:blParts){

			//check exact match first
			match = null;
			for(PartData ldPart:ldParts){
				if(blPart.partID.equalsIgnoreCase(ldPart.partID)){
					match = ldPart;
				}
			}		

			//see if ldPart is prefix to blPart followed by a letter, ie 3024a vs 3024
			if(match == null){
				for(PartData ldPart:ldParts){
					// Example: BrickLink 3024a against LDraw 3024 leaves the next character a, not
					// a digit, so it matches. BrickLink 30241 leaves 1, a digit, so 3024 is
					// rejected. Both prefix rules use startsWith and so respect case, unlike the
					// exact and alias rules.
					if(blPart.partID.startsWith(ldPart.partID)){
						if(blPart.partID.length() > ldPart.partID.length()){
							String check = blPart.partID.substring(ldPart.partID.length(), ldPart.partID.length()+1);

							if(isLetter(check)){
								match = ldPart;
							}
						}
					}
				}
			}
			
			//see if blPart is prefix to ldPart followed by a letter, ie 6134b vs 6134bp01
			if(match == null){
				for(PartData ldPart:ldParts){
					// Example: BrickLink 6134b against LDraw 6134bp01 leaves the next character p,
					// so the patterned LDraw part is taken.
					if(ldPart.partID.startsWith(blPart.partID)){
						if(ldPart.partID.length() > blPart.partID.length()){
							String check = ldPart.partID.substring(blPart.partID.length(), blPart.partID.length()+1);

							if(isLetter(check)){
								match = ldPart;
							}
						}
					}
				}
			}

			if(match == null){	
				for(PartData ldPart:ldParts){
					for(String alias: ldPart.aliases){
						if(blPart.partID.equalsIgnoreCase(alias)){
							match = ldPart;
						}
					}
				}
			}

			if(match!=null){
				boolean found = false;
				// A linear scan looks for an earlier result with the same ID, case ignored, so
				// several BrickLink parts that map to one LDraw part add it only once.
				for(PartData part:parts){
					if(part.partID.equalsIgnoreCase(match.partID)){
						found = true;
					}
				}
				if(!found){
					parts.add(match);
				}
				
			}else{
				log.info("No match for " + blPart.partID + " " + blPart.description);
			}
		}

		log.info("Sorting Part Files");
		Collections.sort(parts);

		return parts;
	}


	/**
	 * Returns true for any one-character string that Integer.parseInt rejects, so punctuation such
	 * as a hyphen also counts as a letter.
	 */
	private boolean isLetter(String l) {
		try{
			Integer.parseInt(l);
			return false;
		}catch(NumberFormatException ex){
			return true;
		}
	}



	/**
	 * Writes one line per part: ID, description and category separated by tabs, with a newline
	 * after each. The file is replaced. An I/O error is only logged, so the caller goes on and a
	 * partly written file may remain.
	 */
	private void writeBrickLinkPartsLst(ArrayList<BrickLinkPart> parts, String partsListFile) {
		log.info("Writing Color List File");
		try (BufferedWriter out = new BufferedWriter(new FileWriter(partsListFile))) {

			for(BrickLinkPart part: parts){
				out.write(part.partID);
				out.write("\t");
				out.write(part.description);
				out.write("\t");
				out.write(part.category);
				out.write("\n");
			}

		} catch (IOException ex) {
			log.error(ex);
		}		
	}

	private void writePartsLst(ArrayList<PartData> parts, String partsListFile) {
		log.info("Finding Longest Part ID");
		// Pads descriptions to one column whose width is the longest ID plus one. Example: with
		// 3001p11 as the longest ID, tabSetting is 8. 3001 gets "3001.DAT " and four spaces,
		// 3001p11 gets one space, so both descriptions start at column 13. An empty list yields an
		// empty file.
		int tabSetting = 0;
		for(PartData d :parts){
			if(d.partID.length()>tabSetting){
				tabSetting = d.partID.length();
			}
		}
		tabSetting+=1;

		log.info("Writing Part List File");
		try (BufferedWriter out = new BufferedWriter(new FileWriter(partsListFile))) {

			for(PartData part: parts){
				out.write(part.partID);
				out.write(".DAT ");
				for(int i=part.partID.length(); i < tabSetting;i++){
					out.write(" ");
				}
				out.write(part.description);
				out.write("\n");
			}

		} catch (IOException ex) {
			// Errors are logged and swallowed, so the status line still reports the task as done
			// afterwards.
			log.error(ex);
		}
	}

	/**
	 * Looks up the LDraw color by name, ignoring case, and stores its numeric ID as the
	 * PreviewColor DWORD under the current user's registry settings key. Every matching ID is
	 * written, so the last match in the map's iteration order is the one that stays. Registry
	 * errors are logged and the task still reports done.
	 */
	private void updateDefaultColor(String chosenColor) {
		for(Short colorID:colorLib.colors.keySet()){
			if(colorLib.colors.get(colorID).name.equalsIgnoreCase(chosenColor)){
				try {
					Regor reg = new Regor();
					Key key = new Key();
					// The key takes the current-user root handle, while the path is given in full,
					// including the root name.
					key.setKey( Regor.HKEY_CURRENT_USER.getKey() ) ;
					key.setPath("HKEY_CURRENT_USER\\Software\\Lachmann\\MLCad\\Settings");
					reg.saveDword (key, "PreviewColor", String.valueOf(colorID));
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		}
	}
}
