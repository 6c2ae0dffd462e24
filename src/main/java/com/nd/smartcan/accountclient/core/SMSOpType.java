package com.nd.smartcan.accountclient.core;

/**
 * Enum of Operation type.<br>
 * It tell you which operation will you perform.<br>
 * 
 */
public enum SMSOpType {
	/** Register. */
	REGISTER(0),
	/** Reset password. */
	RESETPWD(1),
	/** Update mobile. */
	UPDATEMOBILE(2),
	/** SMS's login. */
	SMSLOGIN(3),
	/** Reset password by security question. */
	RESETPWDBYSECURITY(4),
	/** Verify new mobile. */
	VERIFYNEWMOBILE(5),
	/** Reset security question. */
	RESETSECURITY(6),
	/** Unbind mobile. */
	UNBINDMOBILE(7),
	/** Unregister. */
	UNREGISTER(8);

	/** Operation type's id. */
	public int id;

	/** Constructor. */
	private SMSOpType(int id) {
		// The id is public and not final, so it can be changed at runtime; the ordinal happens to
		// match it but code should use id.
		this.id = id;
	}
}
