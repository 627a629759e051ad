/*
 * Hands out the JSON request encoder and the response parser, creating a new instance on each
 * call.
 */
package com.zm.DragonMarket.parser;

public class PacketFactory {

	public static PacketEncoder newPacketEncoder() {
		return new JsonPacketEncoder();
	}

	public static ResponseDecoder newResponseDecoder() {
		return new JsonResponseParser();
	}
}
