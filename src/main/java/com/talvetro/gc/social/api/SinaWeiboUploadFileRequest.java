/*
 * Redeclares the upload hooks abstract, so every concrete Sina Weibo upload must supply its file
 * key, bytes, MIME type and parser type.
 */
package com.talvetro.gc.social.api;

/**
 * 向新浪微博上传文件的请求，文件与表单字段以multipart方式发送
 */
public abstract class SinaWeiboUploadFileRequest extends SinaWeiboBaseRequest {

	public abstract int getParserType();

	/** 文件的表单字段名，也作文件名 */
	@Override
	public abstract String getUploadKey();

	@Override
	public abstract byte[] getUploadData();

	@Override
	public abstract String getMIMEType();
}
