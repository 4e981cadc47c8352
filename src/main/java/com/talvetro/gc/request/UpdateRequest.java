/*
 * Base for POST requests: onHttpComplete maps a finished response to one onSuccess or onFail call.
 * A 4xx body is read as a ServerError. A 200 body is parsed with the subclass's getParserType
 * parser, or skipped entirely when parseJsonRequired() is false. Every other status fails with its
 * code.
 */
package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

public abstract class UpdateRequest extends BaseRequest
{

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    protected void onHttpComplete(HttpRequest request)
    {
        // The body is taken from the request passed in and cast to String, so the response must be
        // a String.
        String jsonString = (String)request.getResponse();
        int status = request.getResponseCode();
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
        else if (200 == status)
        {
            // Lets subclasses whose 200 body is not JSON succeed without parsing. onSuccess then
            // receives null, whereas on the parsing path a null result means failure.
            if (!parseJsonRequired())
            {
                onSuccess(null);
                return ;
            }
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
            // A parse exception and a null parse result are both reported as "Parse JSON object
            // error".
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
            // Covers 201, 304, 500 and any other code outside 400–499 that is not 200.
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
