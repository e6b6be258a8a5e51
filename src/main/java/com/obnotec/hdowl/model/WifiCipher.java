/*
 * Cipher kinds; HDWifiManager passes WIFICIPHER_WPA when building network configurations.
 */
package com.obnotec.hdowl.model;

public enum WifiCipher {
	WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
}
