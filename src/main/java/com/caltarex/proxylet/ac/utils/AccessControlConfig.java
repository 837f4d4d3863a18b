package com.caltarex.proxylet.ac.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.dbase.api.DbaseLib;
import com.caltarex.proxylet.ac.constraints.AccessConstraintWrapper;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one parsed access-control document: its name, mode, default URLs, constraints, and the
 * internal URL lists.
 */
public class AccessControlConfig {

	/**
	 * The status identifier for the auth config
	 */
	public final static int AC_AUTH_CONFIG_ID = 61;

	/**
	 * datas from the DB
	 */
	private DbaseLib db = null;

	/**
	 * Properties
	 */
	private String name = null;

	/**
	 * Properties
	 */
	private String description = null;

	/** The list of AuthContraints object */
	private ArrayList constraintList = new ArrayList();

	/** The mode for this app */
	private int mode = AuthConstants.RESTRICTIVE_MODE;

	/** the defaults if nothing is set */
	private URL defaultAuthURL = null;
	private URL defaultDenyURL = null;
	private URL defaultErrorURL = null;
	private URL defaultFirstpageURL = null;

	/* internals URLs */
	private ArrayList denyURLs = new ArrayList();
	/**
	 * These lists collect the default URLs and each constraint's URLs. First-page URLs are never
	 * added to them.
	 */
	private ArrayList authURLs = new ArrayList();
	private ArrayList errorURLs = new ArrayList();

	/**
	 * Logger function
	 */
	private void debug(String msg) {
		Logger.log(this, 3, "Auth - AccessControlConfig::" + msg);
	}

	/**
	 * Set the appName
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the appName
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set the default auth url
	 */
	public void setDefaultAuthURL(URL defaultAuthURL) {
		this.defaultAuthURL = defaultAuthURL;
	}

	/**
	 * Get the default auth url
	 */
	public URL getDefaultAuthURL() {
		return this.defaultAuthURL;
	}

	/**
	 * Set the default deny url
	 */
	public void setDefaultDenyURL(URL defaultDenyURL) {
		this.defaultDenyURL = defaultDenyURL;
	}

	/**
	 * Get the default deny url
	 */
	public URL getDefaultDenyURL() {
		return this.defaultDenyURL;
	}

	/**
	 * Set the default error url
	 */
	public void setDefaultErrorURL(URL defaultErrorURL) {
		this.defaultErrorURL = defaultErrorURL;
	}

	/**
	 * Get the default error url
	 */
	public URL getDefaultErrorURL() {
		return this.defaultErrorURL;
	}

	/**
	 * Set the default first page url
	 */
	public void setDefaultFirstpageURL(URL defaultFirstpageURL) {
		this.defaultFirstpageURL = defaultFirstpageURL;
	}

	/**
	 * Get the default first page url
	 */
	public URL getDefaultFirstpageURL() {
		return this.defaultFirstpageURL;
	}

	/**
	 * Set the description
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}

	/**
	 * Get the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Add an access constraint
	 */
	public void addConstraint(AccessConstraintWrapper constraint) {
		this.constraintList.add(constraint);
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds to it changes this config.
	 */
	public List getAccessConstraints() {
		return this.constraintList;
	}

	/**
	 * Add an auth URL into the internal list
	 */
	public void addAuthURL(URL url) {
		// Each URL is stored as its toString() text, and a null URL throws NullPointerException.
		// Duplicates are kept, so a URL added twice appears twice.
		String sURL = url.toString();
		authURLs.add(sURL);
	}

	/**
	 * Get the internal auth URL list
	 */
	public List getAuthURLs() {
		return this.authURLs;
	}

	/**
	 * Add a deny URL into the internal list
	 */
	public void addDenyURL(URL url) {
		String sURL = url.toString();
		denyURLs.add(sURL);
	}

	/**
	 * Get the internal deny URL list
	 */
	public List getDenyURLs() {
		return this.denyURLs;
	}

	/**
	 * Add an error URL into the internal list
	 */
	public void addErrorURL(URL url) {
		String sURL = url.toString();
		errorURLs.add(sURL);
	}

	/**
	 * Get the internal error URL list
	 */
	public List getErrorURLs() {
		return this.errorURLs;
	}

	/**
	 * Sets the mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Maps the mode names "firstMatch", "restrictive" and "permissive" to FIRST_MATCH_MODE,
	 * RESTRICTIVE_MODE and PERMISSIVE_MODE. The field's default is restrictive. Matching is case-sensitive. Null or any other
	 * string throws NumberFormatException, which the parser turns into XMLConfigException.
	 */
	public void setMode(String mode) throws NumberFormatException {
		if (mode == null)
			throw new NumberFormatException("Mode is null");
		if ("firstMatch".equals(mode)) {
			this.mode = AuthConstants.FIRST_MATCH_MODE;
		} else if ("permissive".equals(mode)) {
			this.mode = AuthConstants.PERMISSIVE_MODE;
		} else if ("restrictive".equals(mode)) {
			this.mode = AuthConstants.RESTRICTIVE_MODE;
		} else {
			throw new NumberFormatException("Invalid mode : " + mode);
		}
	}

	/**
	 * Gets the mode
	 */
	public int getMode() {
		return this.mode;
	}
}
