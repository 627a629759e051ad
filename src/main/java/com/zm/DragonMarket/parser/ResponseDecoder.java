/*
 * Declares how the raw bytes of a server response become an ApiResult, with one method per kind of
 * reply. PacketFactory.newResponseDecoder supplies the JsonResponseParser implementation. Every
 * method takes the whole response body and returns the same ApiResult type, so callers must pick
 * the method that fits the request they sent.
 */
package com.zm.DragonMarket.parser;

import com.zm.DragonMarket.model.ApiResult;

public interface ResponseDecoder {

	public ApiResult parseStatus(byte[] data);
	
	public ApiResult parseLoginAccount(byte[] data);
	
	public ApiResult parseUserInfo(byte[] data);
	
	public ApiResult parseVersion(byte[] data);
	
	public ApiResult parseUploadedImage(byte[] data);
	
	public ApiResult parseStatusOnly(byte[] data);
	
	public ApiResult parseGoodsList(byte[] data);
	
	public ApiResult parseGoodsByNo(byte[] data);
	
	public ApiResult parseEvaluateList(byte[] data);
	
	public ApiResult parseEvaluateValue(byte[] data);
	
	public ApiResult parseEvaluateCount(byte[] data);
	
	public ApiResult parseCheckout(byte[] data);
	
	public ApiResult parsePaymentList(byte[] data);
	
	public ApiResult parseUpdatedAddress(byte[] data);
	
	public ApiResult parseAddressList(byte[] data);
	
	public ApiResult parsePostedGoods(byte[] data);
	
	public ApiResult parseReply17(byte[] data);
	
	public ApiResult parseReply18(byte[] data);
	
	public ApiResult parseReply19(byte[] data);
	
	public ApiResult parseDeliverFee(byte[] data);
	
	public ApiResult parseUpdatedUserInfo(byte[] data);
	
	public ApiResult parseAdvList(byte[] data);
	
	public ApiResult parseCouponList(byte[] data);
	
	public ApiResult parseTransactions(byte[] data);
}
