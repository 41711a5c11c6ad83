package com.htc.cs.identity.restservice;

import com.htc.cs.comm.httpclient.StringInputStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Adapts the string reply reader to return an Integer by parsing the whole response body as a
 * decimal number.
 */
class BILogResource$IntegerInputStreamReader implements com.htc.cs.comm.httpclient.ResultStreamReader<Integer>
{
	final BILogResource resource;
	private StringInputStreamReader mReader;

	BILogResource$IntegerInputStreamReader(BILogResource resource)
	{
		this.resource = resource;
		this.mReader = new StringInputStreamReader();
	}

	public Integer readFrom(int statusCode, Map<String, List<String>> headerFields, BufferedInputStream stream)
			throws IOException
	{
		// A body that is not a plain decimal integer makes parseInt throw NumberFormatException,
		// which is unchecked and falls outside the IOException in the signature.
		return Integer.parseInt(this.mReader.readFrom(statusCode, headerFields, stream));
	}
}
