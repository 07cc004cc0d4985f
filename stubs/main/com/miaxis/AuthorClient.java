package com.miaxis;

/**
 * Stand-in for the client of the maker's licence server, which can't be had here.
 * The licence server refuses every request: faceAuthor always throws, and no licence is ever issued.
 */
public class AuthorClient {
	private String m_strIP;
	private int m_iPort;

	public AuthorClient(String strIP, int iPort, int iTimeout) {
		m_strIP = strIP;
		m_iPort = iPort;
	}

	public String faceAuthor(String strDate, String strUserID, String strPWD, String strHardwareId) throws Exception {
		throw new Exception("licence refused by " + m_strIP + ":" + m_iPort);
	}
}
