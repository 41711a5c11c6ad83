/*
 * Turns an HTTP error response body into an exception object. The body is parsed as JSON, and its
 * numeric "code" is mapped to a service error code and paired with its "message". Two codes get
 * their own exception subclasses and every other code gets a general service exception that
 * carries the code. If reading or parsing fails, the result is a plain HttpException with the
 * status code.
 */
package com.htc.cs.pns;

import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JSONObjectInputStreamReader;
import com.htc.cs.pns.exception.RestServiceException;
import com.htc.cs.pns.exception.ServiceErrorCode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PnsErrorStreamReader implements com.htc.cs.comm.httpclient.ErrorStreamReader {

    private JSONObjectInputStreamReader mJSONReader = new JSONObjectInputStreamReader();

    @Override
    public HttpException readFrom(int statusCode, Map<String, List<String>> headers, BufferedInputStream stream) {
        try {
            JSONObject jsonObj = mJSONReader.readFrom(statusCode, headers, stream);
            // With org.json, getInt and getString throw JSONException when "code" or "message" is
            // absent or has the wrong type.
            ServiceErrorCode code = ServiceErrorCode.valueOf(jsonObj.getInt("code"));
            String msg = jsonObj.getString("message");

            if (code == ServiceErrorCode.InvalidAuthKey)
                return new RestServiceException.InvalidAuthKeyException(statusCode, msg);
            else if (code == ServiceErrorCode.TargetNotFound)
                return new RestServiceException.TargetNotFoundException(statusCode, msg);
            else
                return new RestServiceException(statusCode, code, msg);
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks either field, ends up here, so the caller
            // still gets an exception with the HTTP status.
            return new HttpException(statusCode, e.getMessage(), e);
        } catch (IOException e) {
            return new HttpException(statusCode, e.getMessage(), e);
        }
    }
}
