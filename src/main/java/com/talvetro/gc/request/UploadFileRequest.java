/*
 * Base for file-upload POST requests that supply no form map, because getData returns null.
 * onHttpComplete turns a finished response into one onSuccess or onFail call. A 4xx body is read
 * as a ServerError, a 200 body is parsed with the parser chosen by getParserType, and any other
 * status fails with its code.
 */
package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

import java.util.HashMap;

public abstract class UploadFileRequest extends BaseRequest
{
    /**
     * Returns null rather than an empty map, so this class supplies no key/value fields.
     */
    @Override
    public HashMap<String, String> getData()
    {
        return null;
    }
    
    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    protected void onHttpComplete(HttpRequest request)
    {
        String jsonString = (String)request.getResponse();
        int status = request.getResponseCode();
        // A parse exception on the error body is swallowed and ends in "Parse ServerError object
        // error" below.
        if (status >= 400 && status <= 499)
        {
            // 获取失败
            ServerError object = null;
            AbstractParser parser = ParserFactory.createParser(800, jsonString);
            try
            {
                object = (ServerError)parser.parse();
            }
            catch (Exception e)
            {
            }
            if (object != null)
            {
                onFail(object.errorDetail);
            }
            else
            {
                onFail("Parse ServerError object error");
            }
        }
        else if (status == 200)
        {
            // 获取成功，解析数据成对象
            Object result = null;
            AbstractParser pojoParser = ParserFactory.createParser(getParserType(), jsonString);
            try
            {
                result = pojoParser.parse();
            }
            catch (Exception e)
            {
            }
            // onSuccess only ever receives a non-null parsed object. A 201 or any other non-200
            // success code skips parsing and fails below with its code.
            if (result != null)
            {
                onSuccess(result);
            }
            else
            {
                onFail("Parse JSON object error");
            }
        }
        else
        {
            onFail("Server responsed with code " + status);
        }
    }

    /**
     * 成功返回对象
     * @param result 根据getParserType的返回值不同 result可能是集合类 可以使用instanceof判断
     */
    abstract public void onSuccess(Object result);
    
    abstract public int getParserType();
}
