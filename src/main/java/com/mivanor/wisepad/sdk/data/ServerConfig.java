package com.mivanor.wisepad.sdk.data;

public class ServerConfig
{
	// the SOAP service of the gateway the environment points at
	public static String getGatewayUrl() {
		return AppPreferences.getWsServiceUrl();
	}

	// the client id sent in the request header: the gateway version tag
	public static String getClientId() {
		return AppPreferences.getVersion();
	}
}
