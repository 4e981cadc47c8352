/*
 * onHttpComplete turns a finished HttpRequest into one callback, choosing the branch by status
 * alone. The body is cast to String, so the request must read its body as TYPE_STRING.
 */
package com.talvetro.gc.request;

import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gc.jsonparser.AbstractParser;
import com.talvetro.gc.jsonparser.ParserFactory;

/**
 * A request whose successful body goes to onSuccess as it came, for callers that read it
 * themselves (JSON or not). A 4xx body is taken as a ServerError when parseJsonRequired() is true,
 * so its errorDetail reaches onFail; otherwise, and for every other status but 200, onFail gets the
 * status code.
 */
public abstract class DataRequest extends BaseRequest
{
    public abstract void onSuccess(String data);

    @Override
    protected void onHttpComplete(HttpRequest request)
    {
        // The status is 0 when no response arrived, and that case falls to the last branch.
        int status = request.getResponseCode();
        String strResponse = (String)request.getResponse();
        if (status == 200)
        {
            // Only 200 counts as success; 201 or 204 go to onFail with their code.
            onSuccess(strResponse);
        }
        else if (status >= 400 && status <= 499 && parseJsonRequired())
        {
            // Stays null if parsing throws, and also when the result is not a ServerError and the
            // cast fails.
            ServerError object = null;
            AbstractParser parser = ParserFactory.createParser(800, strResponse);
            try
            {
                // Any exception here, whether a parse error or the wrong result type, is caught
                // and leaves object null.
                object = (ServerError)parser.parse();
            }
            catch (Exception e)
            {
            }
            if (object != null)
            {
                // errorDetail is passed on as it is, null included.
                onFail(object.errorDetail);
            }
            else
            {
                onFail(FAIL_MSG_PARSE_SERVER_ERROR);
            }
        }
        else
        {
            // The message ends in the status, for example 500, or 0 when nothing was received.
            onFail("Server responsed with code " + status);
        }
    }
}
