/*
 * Supplies Retrofit with converters that treat HTTP bodies as plain text. Outgoing parameters
 * become a UTF-8 text/plain body built from their toString(). Incoming bodies are decoded into one
 * String, using the response's declared charset or else UTF-8. Both factory methods answer for
 * every type and annotation set, so Retrofit never consults a later factory for bodies.
 */
package com.a.b.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 返回字符串的Converter
 */
public final class PlainTextRetrofit2ConverterFactory extends Converter.Factory {
	/**
	 * One shared instance; it holds only the fixed charset, so nothing changes between calls.
	 */
	public static final PlainTextRetrofit2ConverterFactory INSTANCE = new PlainTextRetrofit2ConverterFactory();

	/**
	 * 编码
	 */
	private final Charset charset = Charset.forName("UTF-8");

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
			Annotation[] methodAnnotations, Retrofit retrofit) {
		return new PlainTextRequestBodyConverter<>();
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Returned for any requested type T; the converter always produces a String.
		return new PlainTextResponseBodyConverter<>();
	}

	/**
	 * Non-static so that convert can read the outer charset field as its UTF-8 default.
	 */
	private final class PlainTextResponseBodyConverter<T> implements Converter<ResponseBody, T> {
		@Override
		public T convert(ResponseBody body) throws IOException {
			Charset charsetToBeUsed = charset; // 获取编码，默认为utf-8
			MediaType contentType = body.contentType();
			// Example: "text/html; charset=GBK" decodes as GBK, while "text/plain" with no charset
			// parameter falls back to UTF-8.
			if (null != contentType && null != contentType.charset()) {
				charsetToBeUsed = contentType.charset();
			}

			BufferedReader reader = null;
			StringWriter writer = new StringWriter();
			try {
				reader = new BufferedReader(new InputStreamReader(body.byteStream(), charsetToBeUsed));
				char[] buffer = new char[1024];
				int read;

				while ((read = reader.read(buffer)) != -1) { // 将流中的数据全部读完转换成字符串，返回给调用者。
					writer.write(buffer, 0, read);
				}
				writer.close();

				// The cast is unchecked; the value is a String whatever T is.
				return (T) writer.toString();
			} finally {
				// Closing the reader also closes the body's byte stream. A failure on close is
				// swallowed so it cannot replace the returned string or an earlier exception.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}

		}
	}

	/**
	 * Static because it uses only its own fixed UTF-8 constants.
	 */
	private static final class PlainTextRequestBodyConverter<T> implements Converter<T, RequestBody> {
		private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");
		private static final Charset UTF_8 = Charset.forName("UTF-8");

		@Override
		public RequestBody convert(T o) throws IOException {
			Buffer buffer = null;
			try {
				buffer = new Buffer();
				Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
				// o must be non-null, since toString() is called on it directly.
				writer.append(o.toString()); // 将请求对象转换成字符串
				// OutputStreamWriter holds encoded bytes in its own buffer. Without this flush,
				// buffer.readByteString() on the next line can see an incomplete body.
				writer.flush();
				// readByteString drains the buffer into an immutable ByteString, so the request
				// body keeps its bytes after the buffer is closed below.
				return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
			} finally {
				// 关闭资源
				if (buffer != null) {
					buffer.close();
				}
			}
		}
	}
}
