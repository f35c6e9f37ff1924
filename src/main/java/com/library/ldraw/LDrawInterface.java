/*
 * Downloads library files over HTTPS from the public ldraw.org update and unofficial locations,
 * using the inherited getBinaryFile to save each one. Each method reports success as a boolean and
 * logs a malformed URL instead of throwing.
 */
package com.library.ldraw;

import com.library.main.HTTPConnection;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class LDrawInterface extends HTTPConnection {
	private final Logger log;
	
	public LDrawInterface() {
		log = Logger.getLogger(this.getClass().getName());
	}
	
	public boolean downloadOfficialParts(String fileName, String destinationDir) {
		
		try {
			// destinationDir is joined by plain concatenation, so it needs its own trailing
			// separator.
			URL webPage = new URL("https://www.ldraw.org/library/updates/" + fileName);
			
			if(!this.getBinaryFile(webPage, destinationDir + fileName)) {
				return false;
			}
			
		} catch (MalformedURLException ex) {
			log.error(ex);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Fetches the fixed ldrawunf.zip; returns false when getBinaryFile fails or the URL is
	 * malformed.
	 */
	public boolean downloadUnOfficialParts(String destinationDir) {
		
		log.info("Downloading Unofficial Parts Update");
		
		try {
			URL webPage = new URL("https://www.ldraw.org/library/unofficial/ldrawunf.zip");
			
			if(this.getBinaryFile(webPage, destinationDir + "ldrawunf.zip")) {
				log.info("Downloading Unofficial Parts Update: Complete!");
				return true;
			}
		}catch (MalformedURLException ex) {
			log.error(ex);
			log.error("Error Downloading Unofficial Parts!");			
		}
		
		return false;
	}
}
