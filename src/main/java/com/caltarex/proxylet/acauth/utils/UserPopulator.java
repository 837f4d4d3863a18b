package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.dbase.api.DbaseException;
import com.caltarex.dbase.api.DbaseLib;
import com.caltarex.proxylet.auth.interfaces.AuthConstants;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A class allowing to populate the users data database
 */
public class UserPopulator {

	public static final String DEFAULT_USER_DATA_FILE = "acauth/users_data.txt";
	public static final String ROLE_PRINCIPAL_PREFIX = "type=a::value=";

	/**
	 * Loads the database with data coming from the specified file. The file
	 * must have a specific textual format.
	 * 
	 * @param fileName
	 *            The file containing users data
	 * @param dbId
	 *            The GWDB table id used to store authentication data
	 * @throws IOException
	 */
	public void populateDBWithFile(String fileName, int dbId)
			throws IOException, DbaseException {

		DbaseLib userDb = null;
		BufferedReader br = null;
		String line;

		try {
			userDb = new DbaseLib(dbId);

			InputStream is = null;

			try {
				is = Config.getResourceAsStream(fileName);
			} catch (FileNotFoundException e) {
				System.err.println("Cannot find file: " + fileName + ".\nDatabase population failed");
				return;
			}
			
			br = new BufferedReader(new InputStreamReader(is));

			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("#")) {
					// this is a comment, not a user id
					continue;
				}
				UserEntry ue = new UserEntry();
				ue.init(line);
				ue.addToDB(userDb);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (br != null)
				br.close();
		}
		
		System.out.println("Database population finished.");
	}

	/**
	 * Distribute users data
	 * 
	 * @param args
	 *            Command line arguments
	 */
	public static final void main(String[] args) throws Exception {
		int dbId = -1;
		String fileName = null;
		
		if (args.length == 0) {
			System.out.println("No file specified." 
					+ " Using default user data file: "	
					+ DEFAULT_USER_DATA_FILE);
			System.out.println("No dbid specifed." 
					+ " Using default authentication data DB id: "	
					+ AuthConstants.DB_AUTH_ID);
			dbId = AuthConstants.DB_AUTH_ID;
			fileName = DEFAULT_USER_DATA_FILE;
		}
		else if (args.length == 1) {
			System.out.println("No dbid specifed." 
					+ " Using default authentication data DB id: "	
					+ AuthConstants.DB_AUTH_ID);
			dbId = AuthConstants.DB_AUTH_ID;
			fileName = args[0];
		}
		else {
			fileName = args[0];
			try {
				dbId = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				System.err.println("Invalid value for authentication data DB id: "
						+ args[1]);
				return;
			}
			System.out.println("Populating authentication data DB id: " + dbId
					+ " with data from file: "
					+ fileName );
		}

		UserPopulator up = new UserPopulator();
		up.populateDBWithFile(fileName, dbId);
	}

	/**
	 * Represents the user entry data that will be inserted in GWDB
	 * 
	 * A UserEntry instance is build from a user entry in the textual data
	 * storage. For instance, users_data.txt file contents user Ids on lines like
	 * 2//.*; type=a::value=Administrator
	 * 
	 * The UserEntryObject is ready to be inserted in the GWDB authentication
	 * data table
	 * 
	 */
	protected class UserEntry {

		private String userid = null;
		private String pattern = null;
		private int patternType = -1;
		private ArrayList roles = new ArrayList();

		public UserEntry() {
		}

		public UserEntry(String line) {
			init(line);
		}

		private void init(String line) {
			if (line == null)
				return;
			StringTokenizer st = new StringTokenizer(line, ";");
			while (st.hasMoreTokens()) {
				String token = null;

				if (st.hasMoreTokens()) {
					// handle the key data (pattern information)
					// Get the pattern type and the pattern itself
					token = st.nextToken();
					token = token.trim();

					// Get the delimiter index
					int indexOfSeparator = token
							.indexOf("//");
					if (indexOfSeparator == -1) {
						warn("Invalid key format. Missing separator "
								+ "//" + ": "
								+ line);
						return;
					}

					// Pattern type must be an integer value
					try {
						this.patternType = Integer.parseInt(token.substring(0,
								indexOfSeparator).trim());
					} catch (NumberFormatException e) {
						warn("Invalid key format. Invalid pattern type value");
						return;
					}

					// Checking pattern value presence
					if (indexOfSeparator + "//".length() == token.length()) {
						// Missing pattern value
						warn("Invalid key format. No pattern found");
						return;
					}
					this.pattern = token
							.substring(
									indexOfSeparator
											+ "//"
													.length()).trim();
				}

				if (st.hasMoreTokens()) {
					// Get the list of roles corresponding to the current
					// pattern
					token = st.nextToken().trim();
					st = new StringTokenizer(token, ",");
					boolean first = true;
					while (st.hasMoreTokens()) {
						String role = st.nextToken().trim();
						this.roles.add(role);
						// First role is affected to the userid
						if (first) {
							this.userid = role;
						}
						first = false;
					}
				}

			}

		}

		public void addToDB(DbaseLib userDb) throws DbaseException, IOException {
			if (userDb == null) {
				System.err.println("No database connection cannot save user entry");
				return;
			}

			if (!userDb.isConnected()) {
				try {
					userDb.connect(GWUtils.getDbaseAddress(), GWUtils
							.getDbasePort());
				} catch (DbaseException e) {
					error("Cannot connect to the database");
					throw e;
				}
			}

			// Build the key
			byte[] key = (patternType + "//" + pattern)
					.getBytes();

			// Build the value
			StringBuffer sb = new StringBuffer(roles.size());
			for (int i = 0; i < roles.size(); i++) {
				String role = (String) roles.get(i);
				if (i != 0) {
					sb.append(',');
				}
				sb.append(role);
				byte[] value = sb.toString().getBytes();
				try {
					userDb.put(key, value, 0);
					log("Added patternType: <" + patternType
							+ "> pattern: <" + pattern + "> roles: <"
							+ sb.toString() + ">");
				} catch (DbaseException e) {
					// -14: the entry already exists
					if (e.getStatus() == -14) {
						warn("patternType: <" + patternType + "> pattern: <"
								+ pattern + ">. Updating roles value");
						try {
							userDb.update(key, value);
							log("Updated patternType: <" + patternType
									+ "> pattern: <" + pattern + "> roles: <"
									+ sb.toString() + ">");
						} catch (DbaseException dbEx) {
							dbEx.printStackTrace();
							throw new IOException("Could not update patternType: <"
									+ patternType + "> pattern: <" + pattern
									+ "> roles: <" + sb.toString()
									+ "> in the db: " + dbEx.getMessage());
						}
					} else {
						e.printStackTrace();
						throw new IOException("Could not add patternType: <"
								+ patternType + "> pattern: <" + pattern
								+ "> roles: <" + sb.toString()
								+ "> in the db: " + e.getMessage());
					}
				}
			}

		}

		private void error(String message) {
			System.err.println(message);
		}

		private void log(String message) {
			System.out.println(message);
		}

		private void warn(String message) {
			System.out.println(message);
		}

	}

}
