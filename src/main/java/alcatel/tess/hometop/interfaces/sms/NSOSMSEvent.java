package alcatel.tess.hometop.interfaces.sms;

import com.caltarex.proxylet.sms.SmsClient;
import com.caltarex.proxylet.sms.SmsClientFactory;
import com.caltarex.proxylet.sms.SmsException;
import com.caltarex.proxylet.sms.SubmitMessage;
import com.caltarex.sms.toolkit.Coder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An SMS event: recipients, source, message body and SMS options, which can
 * be submitted through the SMS client with {@link #send()}.
 */

public class NSOSMSEvent {

	public static final String TYPE_TEXT = "text";
	public static final String TYPE_BINARY = "binary";
	public static final String TYPE_HEX = "hex-string";
	private static SmsClient smsclient = null;

	private String eventName = "CaltarexTransmitter";
	private String type = TYPE_TEXT;

	// initialize it to empty string so that we do not get null pointer
	// exceptions for bogus messages.
	private String message = "";

	private String[] splitMessage = null;
	private String appliName = null;
	private String appliRef = null;
	private String priceCode = null;
	private HashMap customArgs;
	private static SimpleDateFormat formatter = null;
	private String from = null;
	private String recipients[] = null;
	private String billingNumber = null;

	public boolean StatusReportRequest = false;
	public boolean RejectDuplicates = false;
	public boolean StatusReportIndication = false;
	public boolean MoreMessagesToSend = false;
	public int MessageTypeIndicator = 0;
	public boolean ReplyPath = false;
	public boolean mobileOriginated = false;
	public int maxRecipientsPerMessage = 0;

	/**
	 * The NextApp can set the PID and ESM of the messages by using the setPID()
	 * and setESM() methods defined below.
	 */
	public short pid = 0;
	public boolean UserDataHeaderIndicator = false;

	// alternative to UserDataHeaderIndicator; either one enables the header when sending
	public boolean udh = false;
	public boolean priority = false;
	public Date schedule = null;
	public Date expiry = null;

	public int maxMessages = 0;
	public boolean includePartNumber = true;
	public boolean concatenate = false;
	public short datagramNb = 1;
	public boolean registered = false;
	public boolean replacement = false;
	public short dcs = 0;
	public short esm = 0;

	public String[] getDestinationsList() {
		return this.recipients;
	}

	private StringBuffer currentRecipients = null;

	public void clearCurrentRecipients() {
		currentRecipients = null;
	}

	public void addCurrentRecipient() {
		String to = getTo();
		if (to != null) {
			addCurrentRecipient(to);
		}
	}

	public void addCurrentRecipient(String recipient) {
		if (recipient != null) {
			if (currentRecipients == null) {
				currentRecipients = new StringBuffer(recipient);
			} else {
				// Builds a comma-separated list, for example "a" then "b" gives "a,b"; null
				// recipients are skipped.
				currentRecipients.append("," + recipient);
			}
		}
	}

	public String getCurrentRecipients() {
		if (currentRecipients == null) {
			return "";
		} else {
			return currentRecipients.toString();
		}
	}

	public void setDestinationsList(String recipients[]) {
		this.recipients = recipients;
	}

	private transient int destinationListIndex = 0;

	public void resetDestinationListIndex() {
		destinationListIndex = 0;
	}

	public String getNextInDestinationList() {
		if (destinationListIndex >= this.recipients.length) {
			return null;
		}

		String recipient = this.recipients[destinationListIndex];
		destinationListIndex++;
		return recipient;
	}

	/**
	 * Set the source of the message.
	 * 
	 * @param from
	 *            the source
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Set the billing number.
	 * 
	 * @param billingNumber
	 *            the billing number
	 */
	public void setBillingNumber(String billingNumber) {
		this.billingNumber = billingNumber;
	}

	/**
	 * gets the billing number; if none is set, the source for mobile
	 * originated messages, otherwise the current recipient.
	 * 
	 */
	public String getBillingNumber() {
		// With no explicit billing number, this falls back to the source for mobile-originated
		// messages and to the current recipient otherwise. Both may be null.
		if (this.billingNumber == null) {
			if (this.mobileOriginated) {
				return this.from;
			} else {
				return this.getTo();
			}
		}
		return this.billingNumber;
	}

	/**
	 * Return the type of the SMS message.<br>
	 * This type can be text, binary or hex-string. <br>
	 * 
	 * @return the message type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the SMS message type.
	 * 
	 * @param type
	 *            the message type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 
	 * Gets the message, or the current part if the message has been split
	 * 
	 * @return the message or current part, null if all parts have been passed.
	 * 
	 */
	public String getMessage() {
		// Returns the current part without advancing; only getNextMessagePart moves the index.
		if (splitMessage == null) {
			return message;
		}
		if (messagePartIndex >= splitMessage.length) {
			return null;
		}
		return splitMessage[messagePartIndex];
	}

	/**
	 * 
	 * Gets the range of the split message
	 * 
	 * @return String[] containing the split message
	 * 
	 */
	public String[] getSplitMessage() {
		return splitMessage;
	}

	private transient int messagePartIndex = 0;

	/**
	 * 
	 * Resets the index of the message part to 0
	 * 
	 */
	public void resetMessagePartIndex() {
		messagePartIndex = 0;
	}

	/**
	 * 
	 * Gets the index of the next message part to be sent
	 * 
	 * @return index of the next part to be sent
	 * 
	 */
	public int getMessagePartIndex() {
		return messagePartIndex;
	}

	/**
	 * 
	 * Gets the next message part if the message has been split into multiple
	 * parts
	 * 
	 * @return the next message part to be send, null if no other part
	 * 
	 */
	public String getNextMessagePart() {
		if (splitMessage == null) {
			return null;
		}
		if (messagePartIndex >= splitMessage.length) {
			return null;
		}
		String mess = splitMessage[messagePartIndex];
		messagePartIndex++;
		return mess;
	}

	/**
	 * Set the SMS message.
	 * 
	 * @param msg
	 *            the sms message
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Set the application name argument. See the AppliName argument in SOG
	 * documentation.
	 * 
	 * @param appliName
	 *            the application name
	 */
	public void setAppliName(String appliName) {
		this.appliName = appliName;
	}

	/**
	 * Get the application name argument.
	 * 
	 * @return the application name
	 */
	public String getAppliName() {
		return appliName;
	}

	/**
	 * Set the application ref argument. See the AppliRef argument in SOG
	 * documentation.
	 * 
	 * @param appliRef
	 *            the application ref
	 */
	public void setAppliRef(String appliRef) {
		this.appliRef = appliRef;
	}

	public String getAppliRef() {
		return appliRef;
	}

	/**
	 * Set the price code argument. See the PriceCode argument in SOG
	 * documentation.
	 * 
	 * @param priceCode
	 *            the price code
	 */
	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public String getPriceCode() {
		return priceCode;
	}

	/**
	 * These four names are stored in dedicated fields; every other name goes into customArgs and
	 * is later sent as a message attribute. A null name throws a NullPointerException.
	 */
	public void addArg(String arg, String value) {
		if (arg.equals("AppliName")) {
			setAppliName(value);
		} else if (arg.equals("AppliRef")) {
			setAppliRef(value);
		} else if (arg.equals("PriceCode")) {
			setPriceCode(value);
		} else if (arg.equals("BillingNumber")) {
			setBillingNumber(value);
		} else {
			if (customArgs == null) {
				customArgs = new HashMap();
			}
			customArgs.put(arg, value);
		}
	}

	public String getArg(String arg) {
		if (arg.equals("AppliName")) {
			return getAppliName();
		} else if (arg.equals("AppliRef")) {
			return getAppliRef();
		} else if (arg.equals("PriceCode")) {
			return getPriceCode();
		} else if (arg.equals("BillingNumber")) {
			return getBillingNumber();
		} else {
			if (customArgs == null) {
				return null;
			}
			return (String) customArgs.get(arg);
		}
	}

	public void setTo(String to) {
		// Replaces the whole list with one entry, and null becomes "". The index is not reset, so
		// once it has passed 0, getTo returns null until resetDestinationListIndex is called.
		this.recipients = new String[1];
		if (to == null) {
			this.recipients[0] = "";
		} else {
			this.recipients[0] = to;
		}
	}

	/**
	 * Follows destinationListIndex, so the current recipient, and the derived billing number, move
	 * along as getNextInDestinationList advances. The recipients must be set first, or this throws
	 * a NullPointerException.
	 */
	public String getTo() {
		if (destinationListIndex >= this.recipients.length) {
			return null;
		}
		return this.recipients[destinationListIndex];
	}

	public String getTargetPhoneNumber() {
		return getTo();
	}

	public void setTargetPhoneNumber(String phoneNumber) {
		setTo(phoneNumber);
	}

	/**
	 * @return the dcs
	 */
	public int getDCS() {
		return dcs;
	}

	/**
	 * @param dcs
	 *            the dcs to set
	 */
	public void setDCS(int dcs) {
		// Values outside the short range are truncated by the cast; toString prints only the low
		// byte.
		this.dcs = (short) dcs;
	}

	/**
	 * @return the pid
	 */
	public int getPID() {
		return pid;
	}

	/**
	 * @param pid
	 *            the pid to set
	 */
	public void setPID(int pid) {
		this.pid = (short) pid;
	}

	/**
	 * @return the esm
	 */
	public int getESM() {
		return esm;
	}

	/**
	 * @param esm
	 *            the esm to set
	 */
	public void setESM(int esm) {
		this.esm = (short) esm;
	}

	public byte[] getUserDataHeader(String datagram) {
		return getPart(datagram, 1);
	}

	public byte[] getUserData(String datagram) {
		return getPart(datagram, 2);
	}

	/**
	 * Splits a hex datagram into header and payload. When the header indicator is set, the first
	 * two hex digits give the header length in bytes, and each byte takes two hex characters. For
	 * example, "05" followed by ten header digits gives headerLength 5: the header is characters 2
	 * to 12, and the payload starts at character 12. The datagram then needs at least two
	 * characters, or charAt throws.
	 */
	private byte[] getPart(String datagram, int part) {
		byte[] userDataHeader = null;
		byte[] userData = null;

		if (this.UserDataHeaderIndicator) {
			int headerLength = hexchar(datagram.charAt(0)) * 16 + hexchar(datagram.charAt(1));
			// If the stated header length does not fit in the remaining characters, the indicator
			// field itself is cleared. Later calls and buildMessage then treat the data as having
			// no header.
			if (headerLength * 2 > datagram.length() - 2) {
				this.UserDataHeaderIndicator = false;
				userDataHeader = null;
				userData = Coder.hexStringToBytes(datagram);
			} else {
				userDataHeader = Coder.hexStringToBytes(datagram.substring(2, 2 + headerLength * 2));
				// Adds one byte for the length digits themselves, so the payload starts after both
				// the length byte and the header.
				headerLength = headerLength + 1;
				userData = Coder.hexStringToBytes(datagram.substring(headerLength * 2));
			}
		} else {
			userData = Coder.hexStringToBytes(datagram);
		}

		if (part == 1) {
			return userDataHeader;
		} else if (part == 2) {
			return userData;
		} else {
			return null;
		}
	}

	// value of a hex digit (upper case letters)
	private static int hexchar(char c) {
		// Subtracts '0' so that digits map to 0-9. Above 9, it subtracts a further 7, the gap
		// between '9' + 1 and 'A', so 'A' gives 10 and 'F' gives 15. Lower-case letters do not map
		// to 10-15.
		char digit = (char) (c - '0');
		if (digit > 9) {
			digit = (char) (digit - ('A' - '0' - 10));
		}
		return digit;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("To: ");
		for (int i = 0; recipients != null && i < recipients.length; i++) {
			buffer.append(recipients[i] + " ");
		}
		buffer.append("\nFrom: " + (getFrom() == null ? "default" : getFrom()));
		buffer.append("\nMOM channel: " + getName());
		// Fields are listed only when they differ from their defaults, which keeps the output
		// short.
		if (this.dcs != 0) {
			buffer.append("\nDataCodingScheme: " + Coder.byteToHexString((byte) this.dcs));
		}
		if (this.pid != 0) {
			buffer.append("\nProtocolID: " + Coder.byteToHexString((byte) this.pid));
		}
		if (this.UserDataHeaderIndicator) {
			buffer.append("\nUserDataHeaderIndicator: " + this.UserDataHeaderIndicator);
		}
		if (this.ReplyPath) {
			buffer.append("\nReplyPath: " + this.ReplyPath);
		}
		if (this.StatusReportRequest) {
			buffer.append("\nStatusReportRequest: " + this.StatusReportRequest);
		}
		if (this.RejectDuplicates) {
			buffer.append("\nRejectDuplicates: " + this.RejectDuplicates);
		}
		if (this.StatusReportIndication) {
			buffer.append("\nStatusReportIndication: " + this.StatusReportIndication);
		}
		if (this.MoreMessagesToSend) {
			buffer.append("\nMoreMessagesToSend: " + this.MoreMessagesToSend);
		}
		if (this.esm != 0) {
			buffer.append("\nESM: " + Coder.byteToHexString((byte) this.esm));
		}
		if (this.maxRecipientsPerMessage != 0) {
			buffer.append("\nmaxRecipientsPerMessage: " + this.maxRecipientsPerMessage);
		}
		if (this.priority) {
			buffer.append("\nPriority: true");
		}
		if (this.registered) {
			buffer.append("\nRegistered: true");
		}
		if (this.replacement) {
			buffer.append("\nReplacement: true");
		}
		if (expiry != null) {
			buffer.append("\nExpiry: " + expiry);
		}
		if (schedule != null) {
			buffer.append("\nSchedule: " + schedule);
		}
		if (getAppliName() != null) {
			buffer.append("\nAppliName: " + getAppliName());
		}
		if (getAppliRef() != null) {
			buffer.append("\nAppliRef: " + getAppliRef());
		}
		if (customArgs != null) {
			buffer.append("\nCustom args: ");
			Iterator it = customArgs.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String val = (String) customArgs.get(key);
				buffer.append("\n  " + key + ": " + val);
			}
		}
		buffer.append("\nType: " + getType());
		buffer.append("\n  body: " + getPrintableMsgString(getType(), getMessage()));
		return buffer.toString();
	}

	private String getPrintableMsgString(String type, String msg) {
		return msg;
	}

	public void setName(String s) {
		eventName = s;
	}

	/**
	 * Get the channel on which this <code>NSOSMSEvent</code> has been
	 * received.<br>
	 * 
	 * @return the channel name.
	 */
	public String getName() {
		return eventName;
	}

	/**
	 * Copies the event into a new submit message; smsclient must already exist, which send
	 * ensures.
	 */
	protected SubmitMessage buildMessage(NSOSMSEvent event) {
		SubmitMessage ret = smsclient.newSubmitMessage();
		String dest[] = event.getDestinationsList();

		// A single recipient uses the single-address setter; any other count passes the whole
		// array.
		if (dest.length == 1) {
			ret.setDestinationAddress(dest[0]);
		} else {
			ret.setDestinationAddresses(dest);
		}

		ret.setSourceAddress(event.getFrom());
		ret.setAppliName(event.getAppliName());
		ret.setAppliRef(event.getAppliRef());
		ret.setBillingNumber(event.getBillingNumber());
		ret.setDCS(event.dcs);
		ret.setPID(event.pid);
		ret.setESM(event.esm);
		ret.setPriceCode(event.getPriceCode());
		ret.setReplyPath(event.ReplyPath);
		ret.setUserData(event.getMessage());
		// Either flag enables the user data header.
		ret.setUserDataHeaderIndicator(event.udh || event.UserDataHeaderIndicator);
		// Hex maps to 0 and text to 1; the binary type leaves the type unset.
		if (event.getType().equals(NSOSMSEvent.TYPE_HEX)) {
			ret.setType(0);
		} else if (event.getType().equals(NSOSMSEvent.TYPE_TEXT)) {
			ret.setType(1);
		}
		// includePartNumber takes precedence over concatenate, and since it defaults to true,
		// method 4 is used unless it is cleared.
		if (event.includePartNumber) {
			ret.setConcatenationMethod(4);
		} else if (event.concatenate) {
			ret.setConcatenationMethod(1);
		}
		ret.setMaxPartsToSend(event.maxMessages);
		ret.setMessageRefNumber(event.datagramNb);
		if (event.priority) {
			ret.setPriority(9);
		}
		ret.setRejectDuplicates(event.RejectDuplicates);
		ret.setStatusReportRequest(event.StatusReportRequest);
		if (event.schedule != null || event.expiry != null) {
			// One formatter is created lazily and shared by all events. It formats in the default
			// time zone as twelve date digits followed by a literal "00", fourteen characters in
			// all.
			if (formatter == null) {
				formatter = new SimpleDateFormat("yyMMddHHmmss'00'");
			}
			if (event.schedule != null) {
				ret.setScheduleDelivery(formatter.format(event.schedule));
			}
			if (event.expiry != null) {
				ret.setValidityPeriod(formatter.format(event.expiry));
			}
		}

		// add custom arguments
		if (customArgs != null) {
			Iterator it = customArgs.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String val = (String) customArgs.get(key);
				ret.setAttribute(key, val);
			}
		}
		return ret;
	}

	/**
	 * Send this <code>NSOSMSEvent</code>.
	 *
	 * @throws SmsException when the SMS client fails to submit it; any other failure is thrown too.
	 */
	public void send() throws SmsException {
		// The client is created on the first send and reused by every event afterwards.
		if (smsclient == null) {
			smsclient = SmsClientFactory.newSmsClient();
		}
		try {
			smsclient.submitMessage(buildMessage(this));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
