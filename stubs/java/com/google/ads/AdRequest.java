// Stand-in for the AdMob SDK's AdRequest: a request carries nothing here.
package com.google.ads;

public class AdRequest {
	/**
	 * This lacks the SDK's INVALID_REQUEST and INTERNAL_ERROR.
	 */
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
