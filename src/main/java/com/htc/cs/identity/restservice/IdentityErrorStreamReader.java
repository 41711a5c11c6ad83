/*
 * Turns an error response's JSON body into the exception the HTTP client reports. The Code field
 * selects a ServiceErrorCode and ErrorString becomes the message. A body that cannot be read, or
 * lacks either field, yields a plain HttpException carrying the status code and cause, so these
 * checked errors are returned, not thrown.
 */
package com.htc.cs.identity.restservice;

import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.JSONObjectInputStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read the JSON response and convert it to Exception to be thrown.
 * 
 */
public class IdentityErrorStreamReader implements com.htc.cs.comm.httpclient.ErrorStreamReader {

    private JSONObjectInputStreamReader mJSONReader = new JSONObjectInputStreamReader();;

    @Override
    public HttpException readFrom(int statusCode, Map<String, List<String>> headerFields, BufferedInputStream stream) {
        try {
            JSONObject jsonObject = mJSONReader.readFrom(statusCode, headerFields, stream);
            ServiceErrorCode code = ServiceErrorCode.valueOf(jsonObject.getInt("Code"));
            String errorMessage = jsonObject.getString("ErrorString");
            RestServiceException exception;
            // A separate subclass lets callers catch a wrong-data-center reply apart from other
            // service errors.
            if (code == ServiceErrorCode.WrongDataCenter) {
                exception = new RestServiceException.WrongDataCenterException(statusCode, errorMessage);
            } else {
                exception = new RestServiceException(statusCode, code, errorMessage);
            }
            return exception;
        } catch (JSONException e) {
            return new HttpException(statusCode, e.getMessage(), e);
        } catch (IOException e) {
            return new HttpException(statusCode, e.getMessage(), e);
        }
    }
}
