/*
 * Sends asynchronous HTTP requests and reports their results through one shared ResponseListener.
 * Each public method builds an OkHttp Request and hands it to sendRequest, which enqueues it on
 * the client from advert.Feed without blocking the caller. post and patch skip URLs that do not
 * start with http, while delete skips only null ones. The listener is read when the callback
 * fires, on OkHttp's background thread.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils
{
	private static final String TAG = "HttpUtils";
	private static final String CONTENT_TYPE = "application/json";
	private static final MediaType FORM = MediaType.parse(CONTENT_TYPE);

	/**
	 * responseCode is the HTTP status, or -1 for a network failure and -2 for an exception while
	 * handling a response.
	 */
	public interface ResponseListener
	{
		void onFailure(String url, String method, int responseCode);
		void onSuccess(String url, JSONObject json);
	}

	private ResponseListener responseListener = null;

	public void post(String url)
	{
		if (url != null && url.startsWith("http"))
		{
			// OkHttp needs a body for POST, so an empty one is sent; this variant adds no
			// Authorization header.
			RequestBody body = RequestBody.create(new byte[0], null);
			final Request request = new Request.Builder().url(url).post(body).build();
			sendRequest(request);
		}
	}

	public void post(String url, String data)
	{
		if (url != null && url.startsWith("http"))
		{
			// Null data sends the same empty body, and any other data goes as JSON.
			RequestBody body = (data != null ? RequestBody.create(data, FORM) : RequestBody.create(new byte[0], null));
			final Request request = new Request.Builder().url(url).addHeader("Content-Type", CONTENT_TYPE).addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken()).post(body).build();
			sendRequest(request);
		}
	}

	public void patch(String url)
	{
		if (url != null && url.startsWith("http"))
		{
			RequestBody body = RequestBody.create(new byte[0], null);
			final Request request = new Request.Builder().url(url).addHeader("Content-Type", CONTENT_TYPE).addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken()).patch(body).build();
			sendRequest(request);
		}
	}

	public void delete(String url)
	{
		if (url != null)
		{
			final Request request = new Request.Builder().url(url).addHeader("Authorization", ListenMainApplication.getInstance().getAuthorizationToken()).delete().build();
			sendRequest(request);
		}
	}

	private void sendRequest(final Request request)
	{
		advert.Feed.getOkHttpClient().newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// network error
				if (responseListener != null)
				{
					responseListener.onFailure(request.url().toString(), request.method(), -1);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				// a response was returned, which does not by itself mean 'success'
				try
				{
					if (response.isSuccessful())
					{
						// string() reads the whole body and closes it.
						final String data = response.body().string();

						if (responseListener != null)
						{
							try
							{
								responseListener.onSuccess(request.url().toString(), new JSONObject(data));
							}
							catch (JSONException e)
							{
								// no usable data returned
								responseListener.onSuccess(request.url().toString(), new JSONObject());
							}
						}
					}
					else
					{
						response.close();
						if (responseListener != null)
						{
							responseListener.onFailure(request.url().toString(), request.method(), response.code());
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					if (responseListener != null)
					{
						responseListener.onFailure(request.url().toString(), request.method(), -2);
					}
				}
			}
		});
	}

	public void setResponseListener(ResponseListener responseListener)
	{
		this.responseListener = responseListener;
	}
}
