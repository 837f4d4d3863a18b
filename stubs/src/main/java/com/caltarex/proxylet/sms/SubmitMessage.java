// Stand-in for the proxylet API of SMS: a message to submit to the SMS centre.
package com.caltarex.proxylet.sms;

public interface SubmitMessage extends ShortMessage {

  void setDestinationAddress(String address);

  void setDestinationAddresses(String[] addresses);

  void setSourceAddress(String address);

  void setAppliName(String name);

  void setAppliRef(String ref);

  void setBillingNumber(String number);

  void setDCS(int dcs);

  void setPID(int pid);

  void setESM(int esm);

  void setPriceCode(String code);

  void setReplyPath(boolean replyPath);

  void setUserData(String data);

  void setUserDataHeaderIndicator(boolean indicator);

  void setType(int type);

  void setConcatenationMethod(int method);

  void setMaxPartsToSend(int max);

  void setMessageRefNumber(int ref);

  void setPriority(int priority);

  void setRejectDuplicates(boolean reject);

  void setStatusReportRequest(boolean request);

  /** yyMMddHHmmss00 */
  void setScheduleDelivery(String time);

  /** yyMMddHHmmss00 */
  void setValidityPeriod(String time);

  void setAttribute(String name, String value);
}
