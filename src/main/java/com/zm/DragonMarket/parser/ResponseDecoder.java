package com.zm.DragonMarket.parser;

import com.zm.DragonMarket.model.ApiResult;

public interface ResponseDecoder {

	public ApiResult parseReply01(byte[] data);
	
	public ApiResult parseReply02(byte[] data);
	
	public ApiResult parseReply03(byte[] data);
	
	public ApiResult parseReply04(byte[] data);
	
	public ApiResult parseReply05(byte[] data);
	
	public ApiResult parseReply06(byte[] data);
	
	public ApiResult parseReply07(byte[] data);
	
	public ApiResult parseReply08(byte[] data);
	
	public ApiResult parseReply09(byte[] data);
	
	public ApiResult parseReply10(byte[] data);
	
	public ApiResult parseReply11(byte[] data);
	
	public ApiResult parseReply12(byte[] data);
	
	public ApiResult parseReply13(byte[] data);
	
	public ApiResult parseReply14(byte[] data);
	
	public ApiResult parseReply15(byte[] data);
	
	public ApiResult parseReply16(byte[] data);
	
	public ApiResult parseReply17(byte[] data);
	
	public ApiResult parseReply18(byte[] data);
	
	public ApiResult parseReply19(byte[] data);
	
	public ApiResult parseReply20(byte[] data);
	
	public ApiResult parseReply21(byte[] data);
	
	public ApiResult parseReply22(byte[] data);
	
	public ApiResult parseReply23(byte[] data);
	
	public ApiResult parseReply24(byte[] data);
}
