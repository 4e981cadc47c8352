/*
 * Base for GET requests that expect a JSON body: onHttpComplete sorts a finished response by
 * status code and turns it into exactly one onSuccess or onFail call. A 4xx body is parsed as a
 * ServerError and its errorDetail is reported, a 200 body is parsed with the parser the subclass
 * names through getParserType, and any other status fails with its code.
 */
package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

public abstract class JsonRequest extends BaseRequest
{
    @Override
    public String getMethod()
    {
        return "GET";
    }

    @Override
    protected void onHttpComplete(HttpRequest request)
    {
        int status = request.getResponseCode();
        String strResponse = (String)getResponse();
        // Only 400–499 counts as a server-described error; a parse exception is swallowed so that
        // a bad body reaches the null check below.
        if (status >= 400 && status <= 499)
        {
            // 获取失败
            ServerError object = null;
            AbstractParser parser = ParserFactory.createParser(800, strResponse);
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
                return;
            }
            else
            {
                onFail("Parse ServerError object error");
                return;
            }
        }
        else if (status == 200)
        {
            // 获取成功，解析数据成对象
            Object result = null;
            AbstractParser pojoParser = ParserFactory.createParser(getParserType(), strResponse);
            try
            {
                result = pojoParser.parse();
            }
            catch (Exception e)
            {
                
            }
            // A parser that throws and a null result both end in onFail, so onSuccess never
            // receives null.
            if (result != null)
            {
                onSuccess(result);
                return;
            }
            else
            {
                onFail("Parse JSON object error");
            }
        }
        else
        {
            // Reached for 201, 304, 500 and so on, giving for example "Server responsed with code
            // 500".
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
